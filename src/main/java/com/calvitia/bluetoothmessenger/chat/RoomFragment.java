/*
 * Runs one Bluetooth chat room, as either the host or a client, and drives the room screen, the
 * member list and the messages and image chunks sent over Bluetooth connections. initViews
 * prepares state, views and settings, then setupRoom does one of two things: on the host it
 * requests discoverability and starts accepting connections, and on a client it starts the
 * existing host connection and introduces the local user. Connection threads call the handler
 * methods, so members and connections are guarded by connectionLock, partly received images by
 * pendingMessagesLock, and view updates from those threads are posted to uiHandler. The host
 * collects image chunks, forwards them to the other connections and tracks each image until every
 * receiver has confirmed it.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.adapter.ChatAdapter;
import com.calvitia.bluetoothmessenger.adapter.PhotoAdapter;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.model.MessageTemplate;
import com.calvitia.bluetoothmessenger.model.Participant;
import com.calvitia.bluetoothmessenger.connection.ConnectThread;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;
import com.calvitia.bluetoothmessenger.util.AppUtils;
import com.calvitia.bluetoothmessenger.util.Crypto;
import com.calvitia.bluetoothmessenger.util.DialogHelper;
import com.calvitia.bluetoothmessenger.util.Logger;
import com.calvitia.bluetoothmessenger.util.MessageEncoder;
import com.calvitia.bluetoothmessenger.util.PreferenceStore;
import com.calvitia.bluetoothmessenger.util.PromptCallback;
import com.calvitia.bluetoothmessenger.util.TimeFormatter;
import com.calvitia.bluetoothmessenger.widget.DropdownTextWidget;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RoomFragment extends BaseChatFragment {
	/**
	 * Choices offered by the dice sides dialog; showDiceSidesDialog compares diceSides with these
	 * strings to preselect one.
	 */
	static final String[] DICE_SIDES = {"4", "6", "8", "10", "12", "20",
			"100"};
	/**
	 * Columns read from the media store; loadPhotos reads column 1, the file path, so the order of
	 * this array matters.
	 */
	private static final String[] IMAGE_PROJECTION = {
			MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Images.ImageColumns.DATE_TAKEN,
			MediaStore.Images.ImageColumns.MIME_TYPE
	};

	/**
	 * Request code for the discoverability prompt, matched in onActivityResult; the duration
	 * itself comes from requestDiscoverable's argument.
	 */
	private final static int DISCOVERABLE_TIME = 10;

	/**
	 * Request code for the enable Bluetooth prompt; a RESULT_OK for it runs setupRoom.
	 */
	private final static int STATE_ENABLE_BLUETOOTH = 5;

	/**
	 * Static, so it is shared by every instance in the process; each host room takes the next
	 * value as its local user id.
	 */
	static long counter = 0;

	View textIconContainer, premiumContainer, remainingTimeContainer,
			configContainer, currentPanel, dicePanel;
	private View controlContainer, leaveButtonContainer,
			configButtonContainer, closeContainer, changeModeView, emojiContainer;
	ImageButton photoIcon, emojiIcon, diceIcon;
	private ImageView configImage;
	TextView textIcon, remainingTryText, availableTimeText,
			hostUserText, roomStatusText;
	private TextView configTitleText, configText;
	EmojiconEditText inputField;
	private Button sendButton;
	hani.momanii.supernova_emoji_library.a.a emojiPopup;
	private AcceptThread acceptThread;
	private ConnectThread reconnectThread;
	DialogHelper dialogHelper;
	private PromptCallback premiumListener;
	AppUtils appUtils;
	BluetoothAdapter bluetoothAdapter;
	ConnectedThread hostConnection;
	/**
	 * Host side: one entry per joined client, guarded by connectionLock.
	 */
	List<ConnectedThread> connections;
	int state;
	/**
	 * Room members. The removal methods never remove index 0, and they drop memberViews[index - 1]
	 * along with members[index], so the view for member i sits one slot lower.
	 */
	List<Participant> members;
	Participant localMember;
	AlertDialog rollForDialog, diceSidesDialog;
	List<View> memberViews;
	List<ChatMessage> messages;
	/**
	 * secretKey is set in initialize, generated on the host or read from the arguments on a
	 * client, and then handed to cipher.
	 */
	String appVersion, secretKey;
	LinearLayout userListContainer;
	DropdownTextWidget sideDropdown, forDropdown;
	/**
	 * destroyed is set in onDestroy; reconnect and showDiceSidesDialog check it so they do nothing
	 * after teardown.
	 */
	boolean isPublic, isHost, discoverableRequested, destroyed;
	private long userId;
	/**
	 * reconnect stops retrying once 300000 ms (5 minutes) have passed since this time.
	 */
	long reconnectStartTime;
	private CountDownTimer displayTimer;
	String rollForText;
	Resources resources;
	UUID serviceUuid;
	int maxPhotoSize;
	int secureMode;
	CountDownTimer trialTimer;


	/**
	 * Reads three encrypted settings and writes a default for any that reads back as -1 (missing):
	 * 5 for secure_d, 10 hours for secure_e and the current time for the start. It uses settings,
	 * so it must run after initialize. Example: a first run at time T stores T and gives an end of
	 * T + 36,000,000 ms.
	 */
	private void loadSecureSettings() {
		secureDiceSides = settings.getEncryptedInt("secure_d", -1);
		if (secureDiceSides == -1) {
			secureDiceSides = 5;
			settings.putEncryptedInt("secure_d", secureDiceSides);
		}

		secureExpiry = settings.getEncryptedInt("secure_e", -1);
		if (secureExpiry == -1) {
			// 10 hours by default
			secureExpiry = 10 * 60 * 60 * 1000;
			settings.putEncryptedInt("secure_e", secureExpiry);
		}

		long now = System.currentTimeMillis();
		secureExpiryStart = settings.getEncryptedLong("secure_e_time", -1L);
		if (secureExpiryStart == -1) {
			secureExpiryStart = now;
			settings.putEncryptedLong("secure_e_time", secureExpiryStart);
		}
		secureExpiryEnd = secureExpiryStart + secureExpiry;
	}

	/**
	 * Because 0 rather than -1 is stored, a later loadSecureSettings keeps the zero duration and
	 * does not restore the 10-hour default.
	 */
	final void resetSecureExpiry() {
		secureExpiry = 0;
		secureExpiryStart = 0;
		settings.putEncryptedInt("secure_e", secureExpiry);
		settings.putEncryptedLong("secure_e_time", secureExpiryStart);
		secureExpiryEnd = 0;
	}

	/**
	 * Guards members and connections, which both connection threads and the UI thread touch.
	 */
	final Object connectionLock = new Object();
	/**
	 * Guards pendingMessages; handleImageChunk holds it across a whole chunk, including any
	 * saveImage call.
	 */
	final Object pendingMessagesLock = new Object();

	SecureRandom secureRandom;
	private Cursor photoCursor; // used to query photos
	Handler uiHandler;
	private PhotoAdapter photoAdapter;
	private List<String> photoPaths;
	/**
	 * Keyed by image id. An entry is created by the first chunk of an image and removed by
	 * saveImage, by markImageConfirmed once complete, or by handleDisconnect.
	 */
	HashMap<String, MessageTemplate> pendingMessages;
	Crypto cipher;
	MessageEncoder messageFormatter;
	PreferenceStore settings;
	TimeFormatter timeFormatter;
	/**
	 * secureExpiryEnd is start plus duration in milliseconds, computed in loadSecureSettings;
	 * resetSecureExpiry sets all three to 0.
	 */
	long secureExpiryEnd, secureExpiryStart;
	RecyclerView chatList, photoList;
	ChatAdapter chatAdapter;
	int secureDiceSides, secureExpiry;
	private int firstDiscoverableTime;

	int screenSize, diceSides, rollFor, discoverableDuration,
			remainingSeconds;
	private int chatImageWidth;

	/**
	 * Called first in initViews, so a rewarded video can be fetched before watchVideoAd asks for
	 * it; RewardAdListener receives the video callbacks.
	 */
	private void initAds() {
		// Enable ads
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		AdBuddiz.RewardedVideo.fetch(activity);
		AdBuddiz.RewardedVideo.setDelegate(new RewardAdListener(this));
	}

	/**
	 * Each call starts its own thread, so reading and sending the image stays off the UI thread.
	 */
	void sendPhotoAsync(String path) {
		new Thread(new ImageSendRunnable(this, path)).start();
	}

	/**
	 * Without read permission, asks for it with request code 20; onRequestPermissionsResult calls
	 * back here once it is granted. Otherwise rebuilds photoPaths from at most the 100 newest
	 * images (DATE_TAKEN descending) and skips rows whose file no longer exists. Example: with 250
	 * images and 3 missing files among the newest 100, the list holds 97 paths.
	 */
	final void loadPhotos() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					20);
		} else {
			photoPaths.clear();

			photoCursor = activity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_PROJECTION, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
			if (photoCursor != null) {
				int count = photoCursor.getCount();
				if (count > 100) {
					count = 100;
				}
				photoCursor.moveToFirst();
				for (int i = 0; i < count && photoCursor != null; i++) {
					String photoPath = photoCursor.getString(1);
					// check if it exists
					File temp = new File(photoPath);
					if (temp.exists()) {
						photoPaths.add(photoPath);
					}
					photoCursor.moveToNext();
				}
				photoCursor.close();
			}

			// Runs even when the query returns null, so the strip then shows the cleared list.
			photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both premium dialogs send the button choice to premiumListener.
	 */
	final void showPremiumExpiredDialog() {
		dialogHelper.showTwoButtonDialog(activity, R.string.premium_expiration,
				R.string.premium_expire_explanation, R.string.watch_video,
				R.string.premium_app, true, premiumListener);
	}

	final void showPremiumAddDialog() {
		dialogHelper.showTwoButtonDialog(activity, 0, R.string.premium_add_explanation,
				R.string.watch_video, R.string.premium_app, true, premiumListener);
	}

	/**
	 * If no video is ready, only a toast is shown; nothing here fetches a new one.
	 */
	final void watchVideoAd() {
		if (AdBuddiz.RewardedVideo.isReadyToShowAd(activity)) {
			AdBuddiz.RewardedVideo.show(activity);
		} else {
			activity.showToast(R.string.cannot_load_video_ads);
		}
	}

	/**
	 * Slot 0 is "myself" and slot 1 is "everyone", followed by every member except localMember, in
	 * member order. rollFor is the preselected slot. The size members.size() + 1 relies on
	 * localMember being in members: two fixed slots plus members.size() - 1 others. The lock keeps
	 * members from changing while the names are copied.
	 */
	final void showRollForDialog() {
		synchronized (connectionLock) {
			String[] rollForNames = new String[members.size() + 1];
			rollForNames[0] = getString(R.string.myself);
			rollForNames[1] = getString(R.string.everyone);
			int index = 2;
			for (int i = 0; i < members.size(); i++) {
				Participant m = members.get(i);
				if (m != localMember) {
					rollForNames[index++] = m.getName();
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.roll_for_question).setSingleChoiceItems(rollForNames, rollFor,
					new RollForSelectListener(this, rollForNames));
			rollForDialog = builder.create();
			rollForDialog.show();
		}
	}

	/**
	 * Preselects the entry equal to diceSides: 6 gives index 1, and a value that is not listed
	 * gives index 0 ("4"). The dialog is always built but is shown only if the fragment is not
	 * destroyed.
	 */
	final void showDiceSidesDialog() {
		int selectedIndex = 0;
		String sides = String.valueOf(diceSides);
		for (int i = 0; i < DICE_SIDES.length; i++) {
			if (DICE_SIDES[i].equals(sides)) {
				selectedIndex = i;
				break;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pick_dices_number_of_side).setSingleChoiceItems(DICE_SIDES,
				selectedIndex, new CountSelectListener(this));
		diceSidesDialog = builder.create();
		if (!destroyed) {
			diceSidesDialog.show();
		}
	}

	/**
	 * Client retry. While less than 300000 ms have passed since reconnectStartTime, it opens a new
	 * ConnectThread to the same host device with ReconnectCallback; after that it posts the retry
	 * dialog instead. After onDestroy it returns without starting a thread.
	 */
	final void reconnect() {
		if (destroyed) {
			return;
		}

		if (System.currentTimeMillis() - reconnectStartTime > 300000L) {
			postRetryDialog();
		} else {
			BluetoothDevice device = hostConnection.getDevice();
			reconnectThread = new ConnectThread(device, activity, new ReconnectCallback(this));
			reconnectThread.start();
		}
	}

	/**
	 * Posted through uiHandler because reconnect can run off the UI thread.
	 */
	final void postRetryDialog() {
		uiHandler.post(new WaitForBluetoothTask(this));
	}

	/**
	 * Requires bindRoomViews to have run and Bluetooth to be on; initViews calls it directly, or
	 * onActivityResult calls it after the enable prompt succeeds. The local participant takes the
	 * adapter name, or unknown_device when that name is empty.
	 */
	private void setupRoom() {
		String deviceName = bluetoothAdapter.getName();
		int color = settings.getAvatarColor(resources.getColor(R.color.default_avatar_text_background));
		if (TextUtils.isEmpty(deviceName)) {
			deviceName = getString(R.string.unknown_device);
		}
		localMember = new Participant(deviceName, userId, color);

		inputField.setOnKeyListener(new EnterKeyListener(this));
		sendButton.setOnClickListener(new SubmitClickListener(this));

		// The host adds itself to members, so it holds index 0, which the removal methods never
		// remove.
		if (isHost) {
			startDiscoverable();
			changeModeView.setOnClickListener(new ExpandClickListener(this));
			acceptThread = new AcceptThread(this);
			acceptThread.start();
			configImage.setImageResource(R.drawable.ic_config);
			configText.setText(R.string.room_configuration);
			configTitleText.setText(R.string.room_configuration);
			hostUserText.setText(localMember.getName());
			members.add(localMember);
		} else {
			// no discoverable for client
			changeModeView.setVisibility(View.GONE);
			roomStatusText.setText("");

			// The listener is set before start so that the host's first replies have a handler;
			// the name and screen size are sent before the version.
			hostConnection = activity.getConnectedThread();
			ConnectedThread conn = hostConnection;
			conn.setListener(new ClientMessageHandler(this));
			conn.start();
			// introduce ourselves to the host and send the app version
			conn.write(messageFormatter.encodeInitName(localMember, screenSize));
			conn.write(messageFormatter.encodeVersion(appVersion));

			configImage.setImageResource(R.drawable.ic_info);
			configText.setText(R.string.room_information);
			configTitleText.setText(R.string.room_information);
		}

		configButtonContainer.setOnClickListener(new ShowPanelListener(this));
		closeContainer.setOnClickListener(new HidePanelListener(this));
		leaveButtonContainer.setOnClickListener(new LeaveRoomListener(this));
	}

	/**
	 * Empty input does nothing. The host writes a message carrying the time and sender to every
	 * connection, while a client sends only the text to the host. In both cases the field is
	 * cleared and the message is shown locally with the same Date.
	 */
	final void sendMessage() {
		String text = inputField.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			Date now = new Date();
			final long time = now.getTime();
			if (isHost) {
				synchronized (connectionLock) {
					for (ConnectedThread conn : connections) {
						conn.write(messageFormatter.encodeFullMessage(time, localMember, text));
					}
				}
			} else {
				hostConnection.write(messageFormatter.encodeMessage(text));
			}
			inputField.setText("");
			addChatMessage(new ChatMessage(text, now));
		}
	}

	// Called from the background thread to refresh ui

	final void refreshChat() {
		// Posting lets connection and image threads request an adapter refresh without touching
		// views themselves.
		uiHandler.post(new RefreshAdapterRunnable(this));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_room;
	}

	/**
	 * Must run before the other setup steps, because they use the collections and helpers created
	 * here. Without arguments, isHost stays false and the cipher gets no key.
	 */
	private void initialize() {
		cipher = new Crypto();
		appVersion = activity.getAppVersion();
		uiHandler = activity.getHandler();
		messageFormatter = MessageEncoder.getInstance();
		messageFormatter.setCipher(cipher);
		settings = PreferenceStore.getInstance();
		timeFormatter = TimeFormatter.getInstance();
		dialogHelper = DialogHelper.getInstance();
		resources = getResources();

		secureRandom = new SecureRandom();
		connections = new ArrayList<>();
		members = new ArrayList<>();
		memberViews = new ArrayList<>();
		photoPaths = new ArrayList<>();
		messages = new ArrayList<>();
		pendingMessages = new HashMap<>();

		chatImageWidth = resources
				.getDimensionPixelSize(R.dimen.chat_image_width);
		appUtils = AppUtils.getInstance();
		Point screenPoint = appUtils.getScreenSize();
		// The longer screen side is used in either orientation, e.g. 1080x1920 gives 1920, which
		// also becomes the maximum photo size.
		screenSize = (screenPoint.x < screenPoint.y) ? screenPoint.y
				: screenPoint.x;
		maxPhotoSize = screenSize;
		diceSides = 6;
		rollFor = 0;

		Bundle bundle = getArguments();
		if (bundle != null) {
			isHost = bundle.getBoolean("is_host");
			activity.setHost(isHost);

			if (isHost) {
				// random secret key for the room
				String chars = new BigInteger(200, new SecureRandom())
						.toString(32);
				userId = ++counter;
				secretKey = chars.substring(0, 32);
			} else {
				userId = bundle.getLong("user_id");
				secretKey = bundle.getString("secret_key");
			}

			cipher.setKey(secretKey);
		}

		firstDiscoverableTime = settings.getFirstTimeDiscoverableTime(-1);
		discoverableDuration = settings.getDiscoverableTime(120);
		activity.setSettingsResultListener(new ChatSettingListener(this));
	}

	/**
	 * Member index i maps to view index i - 1, and the name is set on the UI thread through
	 * uiHandler. handleNameUpdate calls this while holding connectionLock.
	 */
	void updateMemberName(int index, String newName) {
		if (index >= 0) {
			members.get(index).setName(newName);
			if (index - 1 < memberViews.size()) {
				uiHandler.post(new UserNameSetter(memberViews.get(index - 1), newName));
			}
		}
	}

	/**
	 * Looks the member up by id; an id that is not found (-1) and index 0 are both ignored.
	 */
	void removeMember(long userId) {
		synchronized (connectionLock) {
			int index = Participant.indexOfId(members, userId);
			if (index >= 1) {
				members.remove(index);
				memberViews.remove(index - 1);
				uiHandler.post(new RemoveViewRunnable(this, index));
			}
		}
	}

	void broadcastMessage(String message) {
		synchronized (connectionLock) {
			for (int i = 0; i < connections.size(); i++) {
				ConnectedThread conn = connections.get(i);
				conn.write(message);
			}
		}
	}

	/**
	 * An excludeUserId of -1 sends to every connection; any other value skips the connection with
	 * that id, such as the original sender.
	 */
	void broadcastToConnections(long excludeUserId, String message) {
		synchronized (connectionLock) {
			for (int i = 0; i < connections.size(); i++) {
				ConnectedThread conn = connections.get(i);
				if (excludeUserId == -1 || excludeUserId != conn.getConnectionId()) {
					conn.write(message);
				}
			}
		}
	}

	/**
	 * removeBond is not public API, so it is invoked through reflection; any failure is only
	 * logged.
	 */
	void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond",
					(Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Logger.log("Unpair exception: " + e.getMessage());
		}
	}

	/**
	 * Being synchronized on the fragment serializes concurrent joins. The user list is encoded
	 * before addMember, so the newcomer receives the existing members, then the public status, and
	 * is added only after that.
	 */
	synchronized void addConnection(BluetoothSocket socket, long userId) {
		ConnectedThread conn = new ConnectedThread(socket, userId);
		// under the lock, so that the new member is in members before its first data is handled
		synchronized (connectionLock) {
			connections.add(conn);
			conn.setListener(new ConnectionDataHandler(this, conn));
			conn.start();
			// send info about current members
			String payload = messageFormatter.encodeUserList(members);
			conn.write(payload);
			payload = messageFormatter.encodePublicStatus(isPublic);
			conn.write(payload);
			addMember(new Participant(conn, userId));
		}
	}

	/**
	 * Binds the premium views; the listeners created here are used by the premium dialogs and the
	 * add icon.
	 */
	private void bindPremiumViews(View view) {
		premiumContainer = view.findViewById(R.id.premium_container);
		remainingTimeContainer = view
				.findViewById(R.id.remaining_time_container);
		remainingTryText = (TextView) view.findViewById(R.id.remaining_try_text);
		availableTimeText = (TextView) view.findViewById(R.id.available_time_text);
		premiumListener = new PremiumChoiceListener(this);
		trialTimer = new TrialCountdownTimer(this);
		view.findViewById(R.id.add_icon).setOnClickListener(
				new ModeToggleListener(this));
	}

	/**
	 * The list and adapter are changed by AddMessageRunnable on the handler's thread, not on the
	 * caller's thread.
	 */
	void addChatMessage(ChatMessage chatMessage) {
		uiHandler.post(new AddMessageRunnable(this, chatMessage));
	}

	/**
	 * Matches image ids that contain the member's string form, which handleImageChunk reads from
	 * the second ___ field of the id. Incomplete images are shown as they are and dropped; entries
	 * with no missing parts are kept.
	 */
	private void flushPendingFor(Participant member) {
		synchronized (pendingMessagesLock) {
			Iterator<Map.Entry<String, MessageTemplate>> iterator = pendingMessages
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MessageTemplate> entry = iterator.next();
				String imageId = entry.getKey();
				// images sent by that user that are still missing parts
				if (imageId.contains(member.toString())) {
					if (!entry.getValue().getEmptyIndexes().isEmpty()) {
						// stop waiting for the missing parts
						entry.getValue().getMessage().markShown();
						refreshChat();
						// remove this entry
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Flag 1 means kicked, 2 means disconnected and any other value means left. The connection is
	 * removed before the broadcast, so the departing peer does not receive its own leave event.
	 */
	void handleDisconnect(ConnectedThread conn, int flag) {
		connections.remove(conn);
		// remove member, close thread
		// inform that user is disconnected or kicked
		Participant member = conn.getParticipant();
		removeMemberObject(member);
		conn.close();
		String eventType;
		switch (flag) {
			case 1:
				eventType = "kicked";
				break;
			case 2:
				eventType = "disconnected";
				break;
			default:
				eventType = "left";
				break;
		}

		String message = messageFormatter.combineWithSeparator(eventType, member);
		ChatMessage cm = new ChatMessage(activity, eventType, member.getName());
		addChatMessage(cm);
		broadcastMessage(message);

		// remove from pending images list where needed!
		flushPendingFor(member);

		// the departed connection no longer has to confirm pending images
		synchronized (pendingMessagesLock) {
			Iterator<Map.Entry<String, MessageTemplate>> iterator = pendingMessages
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MessageTemplate> entry = iterator.next();
				MessageTemplate pending = entry.getValue();
				// Counts the departed connection as confirmed on every entry, so an image waiting
				// only on it completes and is dropped. Example: an entry waiting on A and B only
				// waits on A after B leaves.
				if (!pending.isConfirmedBy(conn)) {
					pending.markConfirmed(conn);
					if (pending.isComplete()) {
						// remove from pending
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Unlike removeMember, this takes no lock itself and finds the member with indexOf; index 0
	 * and members that are not found are ignored.
	 */
	void removeMemberObject(Participant member) {
		int index = members.indexOf(member);
		if (index >= 1) {
			members.remove(index);
			memberViews.remove(index - 1);
			uiHandler.post(new UserViewRemover(this, index));
		}
	}

	/**
	 * Sends the requested chunks again on a separate thread, to the one connection that asked for
	 * them.
	 */
	void resendImageParts(final ConnectedThread conn, final String message) {
		Thread thread = new Thread(new SendImageChunksRunnable(this, message,
				conn));
		thread.start();
	}

	/**
	 * The image id splits on ___ into five fields: field 0 goes to ChatMessage, field 1 is the
	 * sender's string form used to find the member by id, then the time, width and height. The
	 * first accepted chunk creates the template and shows a placeholder message at once. On the
	 * host, the template's receivers are every connection except the sender.
	 */
	void handleImageChunk(ConnectedThread conn, String message,
	                              long fromThread) {
		// format: ||ImageID||TOTAL_PARTS||INDEX||SIZE||HASH||DATA
		String[] parts = message.split("\\|\\|");
		String imageId = parts[1];
		// the image id becomes the file name, drop the chunk if it is not a plain name
		if (!isPlainFileName(imageId)) {
			return;
		}
		synchronized (pendingMessagesLock) {
			MessageTemplate pendingMessage = pendingMessages.get(imageId);
			int imageSize = Integer.parseInt(parts[4]);
			int imageHash = Integer.parseInt(parts[5]);

			String imageData = parts[6];
			// The end tag is stripped before the check, so the size and hash cover only the data.
			if (message.endsWith("[IMAGE ENDED]")) {
				// remove the ending tag
				imageData = imageData.replace("[IMAGE ENDED]", "");
			}

			// integrity check, drop the chunk if it fails
			if (imageSize != imageData.length() || imageData.hashCode() != imageHash) {
				return;
			}

			int newIndex = Integer.parseInt(parts[3]);
			if (pendingMessage == null) {
				int totalPart = Integer.parseInt(parts[2]);
				String[] imageParts = imageId.split("___");
				Participant member = new Participant(imageParts[1]);
				long userId = member.getId();
				synchronized (connectionLock) {
					member = Participant.findById(members, userId);
				}
				long messageTime = Long.parseLong(imageParts[2]);

				// find the object for sender
				int width = Integer.parseInt(imageParts[3]);
				int height = Integer.parseInt(imageParts[4]);
				ChatMessage chatMessage = new ChatMessage(width, height, imageParts[0],
						member, messageTime, false);
				pendingMessage = new MessageTemplate(totalPart, chatMessage);
				addChatMessage(chatMessage);
				if (isHost) {
					List<ConnectedThread> list = new ArrayList<>(connections);
					// exclude the sender
					for (ConnectedThread c : list) {
						if (c.getConnectionId() == fromThread) {
							list.remove(c);
							break;
						}
					}
					pendingMessage.setParticipants(list);
				}

				pendingMessages.put(imageId, pendingMessage);
			}

			// A repeated index passes through setPart again. The host forwards every accepted
			// chunk, with appendEndMarker applied, to the receivers recorded on the template.
			pendingMessage.setPart(newIndex, imageData);
			// rebroadcast if we're the host
			if (isHost) {
				broadcastToList(pendingMessage.getParticipants(),
						messageFormatter.appendEndMarker(message));
			}

			// On the last chunk, a complete image is confirmed to the sender and saved; otherwise
			// the missing indexes are sent back, e.g. [2, 5] becomes "2,5".
			if (message.endsWith("[IMAGE ENDED]")) {
				// last chunk: save the image or ask for the missing parts
				List<Integer> indexList = pendingMessage.getEmptyIndexes();
				if (indexList.size() == 0) {
					// write to file, attach to the ChatMessage
					String response = messageFormatter.encodeImageCompleted(imageId);
					conn.write(response);
					saveImage(imageId, pendingMessage);
				} else {
					StringBuilder indexes = new StringBuilder();
					// Adds every index but the last with a trailing comma, then adds the last one
					// alone; the list is not empty in this branch.
					for (int i = 0; i < indexList.size() - 1; i++) {
						indexes.append(indexList.get(i)).append(",");
					}
					indexes.append(indexList.get(indexList.size() - 1));
					String response = messageFormatter.encodeImageMissingParts(imageId, indexes.toString());
					conn.write(response);
				}
			}
		}
	}

	/**
	 * Rejects empty names, "." and "..", slashes, backslashes and NUL, as well as anything
	 * File.getName would shorten. For example, "a/b" and ".." fail while "img___1" passes.
	 */
	private static boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && new File(name).getName().equals(name);
	}

	/**
	 * Decodes the template's string form as Base64, saves the bitmap under imageId and attaches
	 * its path to the message. Taking the lock again is allowed because Java monitors are
	 * reentrant and handleImageChunk already holds it.
	 */
	private void saveImage(String imageId, MessageTemplate pendingMessage) {
		byte[] imageBytes = Base64.decode(pendingMessage.toString(),
				Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length);
		// write image to disk
		File file = appUtils.saveBitmap(imageId, bitmap);
		ChatMessage message = pendingMessage.getMessage();
		message.setImagePath(file.getAbsolutePath());
		refreshChat();
		// remove from pending
		synchronized (pendingMessagesLock) {
			pendingMessages.remove(imageId);
		}
	}

	/**
	 * Writes only to connections still in the connections list, so receivers that left after the
	 * template was created are skipped.
	 */
	void broadcastToList(List<ConnectedThread> list, String message) {
		for (ConnectedThread conn : list) {
			if (connections.contains(conn)) {
				conn.write(message);
			}
		}
	}

	/**
	 * The stored first-time value decides the case: -1 means none chosen yet and shows the dialog,
	 * -5 means it was declined before and the room is made private, and any other value is
	 * requested as seconds.
	 */
	private void startDiscoverable() {
		if (firstDiscoverableTime == -1) {
			// no time chosen yet, show the dialog
			dialogHelper.showPublicTimeDialog(activity, true, discoverableDuration, new ServerStateListener(this));
		} else if (firstDiscoverableTime == -5) {
			// discoverability was declined before, room is private
			setPublic(false);
		} else {
			discoverableRequested = true;
			requestDiscoverable(firstDiscoverableTime);
		}
	}

	/**
	 * The duration is recorded here so that setPublic can start its countdown from it; the result
	 * arrives in onActivityResult under DISCOVERABLE_TIME.
	 */
	void requestDiscoverable(int timeSeconds) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
				timeSeconds);
		startActivityForResult(intent, DISCOVERABLE_TIME);
		discoverableDuration = timeSeconds;
	}

	/**
	 * Must run after initialize, because the adapters wrap the messages and photoPaths lists and
	 * sideDropdown shows diceSides. The text panel starts out as the active one.
	 */
	private void bindRoomViews(View view) {
		configButtonContainer = view.findViewById(R.id.config_button_container);
		leaveButtonContainer = view.findViewById(R.id.leave_button_container);
		changeModeView = view.findViewById(R.id.change_mode_view);
		roomStatusText = (TextView) view.findViewById(R.id.room_status_text);
		inputField = (EmojiconEditText) view.findViewById(R.id.input);
		sendButton = (Button) view.findViewById(R.id.send_button);
		chatList = (RecyclerView) view.findViewById(R.id.chat_list);
		configImage = (ImageView) view.findViewById(R.id.config_image);
		configText = (TextView) view.findViewById(R.id.config_text);
		controlContainer = view.findViewById(R.id.control_container);
		configContainer = view.findViewById(R.id.config_container);
		closeContainer = view.findViewById(R.id.close_container);
		configTitleText = (TextView) view.findViewById(R.id.config_title_text);
		userListContainer = (LinearLayout) view.findViewById(R.id.user_list_container);
		hostUserText = (TextView) view.findViewById(R.id.host_user_text);

		// Toolbar
		textIcon = (TextView) view.findViewById(R.id.text_icon);
		photoIcon = (ImageButton) view.findViewById(R.id.photo_icon);
		emojiIcon = (ImageButton) view.findViewById(R.id.emoji_icon);
		diceIcon = (ImageButton) view.findViewById(R.id.dice_icon);
		photoList = (RecyclerView) view.findViewById(R.id.photo_list);
		emojiContainer = view.findViewById(R.id.emoji_container);
		textIconContainer = view.findViewById(R.id.text_icon_container);
		dicePanel = view.findViewById(R.id.dice_panel);
		currentPanel = textIconContainer;

		// dropdown
		sideDropdown = (DropdownTextWidget) view
				.findViewById(R.id.side_dropdown_text);
		forDropdown = (DropdownTextWidget) view
				.findViewById(R.id.for_dropdown_text);
		sideDropdown.setText(String.valueOf(diceSides));
		activity.setBackHandler(new BackPressHandler(this));

		// add the messages
		chatAdapter = new ChatAdapter(messages);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setStackFromEnd(true);
		chatList.setLayoutManager(layoutManager);
		chatList.setAdapter(chatAdapter);

		photoAdapter = new PhotoAdapter(photoPaths, new PhotoSelectListener(this));
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
				false);
		photoList.setLayoutManager(layoutManager);
		photoList.setAdapter(photoAdapter);

		chatList.addOnItemTouchListener(new RecyclerTouchListener(this));

		ToolbarClickListener listener = new ToolbarClickListener(this);
		textIconContainer.setOnClickListener(listener);
		photoIcon.setOnClickListener(listener);

		emojiIcon.setOnClickListener(listener);
		diceIcon.setOnClickListener(listener);
		textIcon.setBackgroundResource(R.drawable.icon_background_active);

		emojiPopup = new hani.momanii.supernova_emoji_library.a.a(activity, view.findViewById(R.id.message_input_container),
				inputField, new EmptyEmojiListener(this));
		emojiPopup.a();

		// Add a listener to both dropdowns and button
		GameClickListener gameListener = new GameClickListener(this);
		view.findViewById(R.id.roll_button).setOnClickListener(gameListener);
		sideDropdown.setOnClickListener(gameListener);
		forDropdown.setOnClickListener(gameListener);
	}

	/**
	 * The member is added under the lock, and its view is added on the UI thread.
	 */
	void addMember(Participant member) {
		synchronized (connectionLock) {
			members.add(member);
		}
		uiHandler.post(new AddUserViewRunnable(this, member));
	}

	// Resets the toolbar item of the currently open panel
	void deactivateCurrentPanel(boolean hideKeyboard) {
		// The panels are compared by identity with currentPanel. The keyboard is hidden only for
		// the emoji and text panels, and only when hideKeyboard is true.
		if (currentPanel == photoIcon) {
			photoIcon.setImageResource(R.drawable.ic_photo_normal);
			photoList.setVisibility(View.GONE);
		} else if (currentPanel == emojiIcon) {
			emojiIcon.setImageResource(R.drawable.ic_smiley_normal);
			emojiPopup.c();
			premiumContainer.setVisibility(View.GONE);
			if (hideKeyboard) {
				appUtils.hideKeyboard(activity, inputField);
			}
		} else if (currentPanel == textIconContainer) {
			textIcon.setBackgroundResource(R.drawable.icon_background);
			if (hideKeyboard) {
				appUtils.hideKeyboard(activity, inputField);
			}
		} else if (currentPanel == diceIcon) {
			diceIcon.setImageResource(R.drawable.ic_dice_normal);
			dicePanel.setVisibility(View.GONE);
			premiumContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * true restarts the countdown from discoverableDuration (120 s gives 120000 ms, ticking every
	 * 1000 ms) and announces the public status. false acts only while the room is not public, so a
	 * false on a public room changes nothing.
	 */
	void setPublic(boolean publicRoom) {
		if (publicRoom) {
			isPublic = true;
			activity.showToast(R.string.your_room_is_public_message);
			if (displayTimer != null) {
				displayTimer.cancel();
			}
			remainingSeconds = discoverableDuration;
			displayTimer =
					new RoomCountdownTimer(this, remainingSeconds * 1000, 1000L)
							.start();

			// tell other that the room is public
			String message = messageFormatter.encodePublicStatus(true);
			broadcastMessage(message);
		} else if (!isPublic) {
			activity.showToast(R.string.your_room_is_private_message);
			roomStatusText.setText(R.string.your_room_is_private);
			// make it clear that the room is no longer public
			String message = messageFormatter.encodePublicStatus(false);
			broadcastMessage(message);
		}
	}

	/**
	 * Returns the new name. The old name is captured before the update so the chat notice can show
	 * both names. A rename for an unknown id returns without a notice.
	 */
	String handleNameUpdate(String message) {
		// format: <TYPE>||<SENDER-ID>||<NEW-NAME>
		String[] parts = message.split("\\|\\|");
		long senderId = Long.parseLong(parts[1]);
		String text = parts[2];
		String senderName = null;
		Participant localMember = members.get(0);
		// the host renamed itself
		if (!isHost && senderId == localMember.getId()) {
			senderName = localMember.getName();
			uiHandler.post(new SetTitleRunnable(this, text));
			localMember.setName(text);
		} else {
			synchronized (connectionLock) {
				int index = Participant.indexOfId(members, senderId);
				// a rename from an id no longer in the room is dropped
				if (index < 0) {
					return text;
				}
				senderName = members.get(index).getName();
				updateMemberName(index, text);
			}
		}

		ChatMessage cm = new ChatMessage(senderName, text);
		addChatMessage(cm);
		return text;
	}

	/**
	 * An unknown id is ignored without a chat message.
	 */
	void handleColorUpdate(String message) {
		// format: <TYPE>||<PARTICIPANT-ID>||<COLOR>
		String[] parts = message.split("\\|\\|");
		long userId = Long.parseLong(parts[1]);
		int color = Integer.parseInt(parts[2]);
		Participant user = null;
		synchronized (connectionLock) {
			user = Participant.findById(members, userId);
		}
		if (user != null) {
			user.setColor(color);
			ChatMessage cm = new ChatMessage(user.getName());
			addChatMessage(cm);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sets the flags first, so that reconnect and the dice dialog stop, then stops accepting
	 * connections before it closes the existing ones.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disable ads
		AdBuddiz.onDestroy();

		destroyed = true;
		state = 3;
		if (displayTimer != null) {
			displayTimer.cancel();
		}
		activity.setSettingsResultListener(null);
		activity.setBackHandler(null);

		// stop accepting new connections
		if (acceptThread != null) {
			acceptThread.cancel();
		}

		if (hostConnection != null) {
			hostConnection.close();
		}

		synchronized (connectionLock) {
			for (int i = 0; i < connections.size(); i++) {
				ConnectedThread conn = connections.get(i);
				if (conn != null) {
					conn.close();
				}
			}
		}

		appUtils.clearTempImages();
	}

	/**
	 * If discoverability is cancelled, the room becomes private, and when the request came from a
	 * stored time, -5 is saved so that later rooms start private without a prompt. Any other
	 * result counts as public.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == STATE_ENABLE_BLUETOOTH) {
			if (resultCode == Activity.RESULT_OK) {
				setupRoom();
			}
		}
		else if (requestCode == DISCOVERABLE_TIME) {
			if (resultCode == Activity.RESULT_CANCELED) {
				setPublic(false);
				if (discoverableRequested) {
					// room will be private for the first creation
					settings.setFirstTimeDiscoverableTime(-5);
				}
			} else {
				setPublic(true);
			}
		}
	}

	/**
	 * Handles request code 20 from loadPhotos and retries loading only when the permission has
	 * been granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 20:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadPhotos();
				} else {
					activity.showMessage(R.string.read_external_storage_required_notice);
				}
				break;
		}
	}

	/**
	 * The order matters: initialize creates settings, which loadSecureSettings uses, and the views
	 * must be bound before setupRoom runs. When Bluetooth is off, setupRoom waits for the enable
	 * prompt's result.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState, View view) {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		initAds();
		initialize();
		loadSecureSettings();
		bindRoomViews(view);
		bindPremiumViews(view);
		if (bluetoothAdapter.isEnabled()) {
			setupRoom();
		} else {
			// Request bluetooth
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, STATE_ENABLE_BLUETOOTH);
		}
	}

	/**
	 * A key that is no longer pending is ignored; the entry is dropped once every receiver has
	 * confirmed it.
	 */
	public void markImageConfirmed(String key, ConnectedThread conn) {
		synchronized (pendingMessagesLock) {
			MessageTemplate template = pendingMessages.get(key);
			if (template != null) {
				template.markConfirmed(conn);
				if (template.isComplete()) {
					pendingMessages.remove(key);
				}
			}
		}
	}

	/**
	 * Refreshes the photo strip so its items are laid out again for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		photoAdapter.notifyDataSetChanged();
		photoList.invalidate();
	}

}
