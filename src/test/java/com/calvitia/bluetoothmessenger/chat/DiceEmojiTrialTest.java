/*
 * Drives a hosted or joined room through RoomHarness to check dice rolls and the time-limited
 * emoji and dice trial. Roll messages use "||" fields: dice_target carries roller, choice index,
 * target name or null, sides and result, and dice_everyone carries roller, sides and the joined
 * results. Trial state is read straight from the fragment's fields (secureExpiryStart,
 * secureExpiry, secureExpiryEnd, secureDiceSides), and tests set them to move the window. Premium
 * offers are checked through the latest dialog's message, with a test flag on the video SDK.
 */
package com.calvitia.bluetoothmessenger.chat;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calvitia.bluetoothmessenger.chat.RoomHarness.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.TimeFormatter;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiceEmojiTrialTest {
    /**
     * One hour in milliseconds: 60 * 60 * 1000.
     */
    static final long HOUR = 3600000L;
    final RoomHarness app = new RoomHarness();

    @Test
    public void rollForAMemberSpendsATry() {
        app.start();
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer member = app.join(room, device("00:11:22:33:44:61", "Memberphone"));
        room.diceIcon.performClick();
        assertEquals(View.VISIBLE, room.dicePanel.getVisibility());
        tries(room, 5);
        room.sideDropdown.performClick();
        // Position 5 in the sides list must be the 20-sided die, as the message expected below
        // shows.
        room.diceSidesDialog.getListView().performItemClick(null, 5, 5);
        room.forDropdown.performClick();
        // Position 2 of the roll-for list targets the member; position 1, used in the next test,
        // means everyone.
        room.rollForDialog.getListView().performItemClick(null, 2, 2);
        roll(room);
        app.await(() -> member.text().contains("dice_target||"));
        // Pulls the rolled value (1 to 20) that sits just before the "[DATA ENDED]" frame marker.
        // (?s) lets .* cross newlines in the peer's accumulated text.
        String result = member.text().replaceAll("(?s).*dice_target\\|\\|Hostphone\\|\\|2\\|\\|Memberphone\\|\\|20\\|\\|([1-9]|1\\d|20)\\[.*", "$1");
        assertTrue(chat(room).contains("You rolled " + result + " for Memberphone with a 20-sided die"));
        // One roll spends exactly one try, 5 to 4.
        tries(room, 4);
    }

    @Test
    public void hostRollsForEveryoneAndRelaysRolls() {
        app.start();
        RoomFragment room = app.hostRoom();
        RoomHarness.Peer a = app.join(room, device("00:11:22:33:44:62", "Aphone"));
        RoomHarness.Peer b = app.join(room, device("00:11:22:33:44:63", "Bphone"));
        app.await(() -> room.members.size() == 3);
        room.diceIcon.performClick();
        room.forDropdown.performClick();
        room.rollForDialog.getListView().performItemClick(null, 1, 1);
        roll(room);
        // No sides were picked, so the default 6-sided die gives every member a value from 1 to 6.
        assertTrue(chat(room).matches("(?s).*You rolled a 6-sided die for everyone: Hostphone: [1-6], Aphone: [1-6], Bphone: [1-6]\n.*"));
        app.await(() -> b.text().contains("dice_everyone||Hostphone||6||Hostphone: "));

        // Choice 0 with a null target is a roll for oneself, and the chat shows it as "Aphone
        // rolled 3 with a 8-sided die".
        a.send("dice_target||Aphone||0||null||8||3");
        a.send("dice_target||Aphone||3||Bphone||12||7");
        a.send("dice_everyone||Aphone||4||Hostphone: 1, Aphone: 2, Bphone: 3");
        // All three of A's messages must reach B in order, each ending in the frame marker.
        app.await(() -> b.text().contains("dice_target||Aphone||0||null||8||3[DATA ENDED]dice_target||Aphone||3||Bphone||12||7"
                + "[DATA ENDED]dice_everyone||Aphone||4||Hostphone: 1, Aphone: 2, Bphone: 3[DATA ENDED]"));
        app.await(() -> chat(room).contains("Aphone rolled a 4-sided die for everyone: Hostphone: 1, Aphone: 2, Bphone: 3"));
        assertTrue(chat(room).contains("Aphone rolled 3 with a 8-sided die\nAphone rolled 7 for Bphone with a 12-sided die\n"));
        // The host relays a roll to the other peers but never echoes it back to its sender.
        assertFalse(a.text().contains("||Aphone||"));
    }

    @Test
    public void memberShowsTheHostsRolls() throws Exception {
        app.start();
        // Builds a member-side room whose host is the returned peer, with member id 7 and the
        // given key.
        RoomHarness.Peer host = app.memberRoom("Farhost", 7, "0123456789abcdef0123456789abcdef");
        RoomFragment room = (RoomFragment) app.shown();
        // user_list entries are name__id__colour; both members are listed before any rolls arrive.
        host.send("user_list||Farhost__1__-1||Other__2__-1");
        host.send("dice_target||Farhost||2||Other||10||4");
        host.send("dice_target||Other||0||null||100||99");
        host.send("dice_everyone||Other||6||Farhost: 5, Other: 6");
        app.await(() -> chat(room).contains("Other rolled a 6-sided die for everyone: Farhost: 5, Other: 6"));
        assertTrue(chat(room).contains("Farhost rolled 4 for Other with a 10-sided die\nOther rolled 99 with a 100-sided die\n"));
    }

    @Test
    public void emojiPanelWhileWindowOpen() {
        app.start();
        RoomFragment room = app.hostRoom();
        room.emojiIcon.performClick();
        // A fresh room opens a 10-hour window, and the label shows start plus 10 * HOUR.
        ends(room, room.secureExpiryStart + 10 * HOUR);
        assertEquals(View.VISIBLE, room.remainingTimeContainer.getVisibility());
        View panel = emojiPanel(room);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("\uD83D\uDE00", room.inputField.getText().toString());

        // One second is one timer tick, and while the window is open the tick leaves the panel
        // alone.
        tick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Moving the end into the past makes the next tick take the timer's finish path.
        room.secureExpiryEnd = System.currentTimeMillis() - 1;
        tick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Trial expired", room.remainingTryText.getText().toString());
        assertEquals(View.GONE, room.remainingTimeContainer.getVisibility());
    }

    @Test
    public void noTriesLeftOffersVideoOrStore() {
        app.start();
        RoomFragment room = app.hostRoom();
        // With this at 0 the label reads zero tries, so a roll shows the offer instead of rolling.
        room.secureDiceSides = 0;
        RoomHarness.Peer member = app.join(room, device("00:11:22:33:44:65", "Memberphone"));
        room.diceIcon.performClick();
        tries(room, 0);
        roll(room);
        // No video is ready yet, so accepting gives only the cannot-load toast.
        press(premiumDialog(R.string.premium_expire_explanation), BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.cannot_load_video_ads), ShadowToast.getTextOfLatestToast());
        roll(room);
        // Declining opens the store page for the app's package.
        press(premiumDialog(R.string.premium_expire_explanation), BUTTON_NEGATIVE);
        Intent page = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=com.calvitia.bluetoothmessenger", page.getDataString());
        // Neither path let a roll through.
        assertFalse(chat(room).contains("rolled"));

        room.getView().findViewById(R.id.add_icon).performClick();
        // A ready video lets the add-time offer succeed, which brings the tries back to 5.
        AdBuddiz.RewardedVideo.setReadyForTest(true);
        press(premiumDialog(R.string.premium_add_explanation), BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.thank_you_for_watching), ShadowToast.getTextOfLatestToast());
        tries(room, 5);
        roll(room);
        app.await(() -> member.text().contains("dice_target||"));
        // Counts dice_ occurrences: one roll leaves two split parts, so exactly one message was
        // sent.
        assertEquals(1, member.text().split("dice_").length - 1);
    }

    @Test
    public void expiredWindowVideoRestartsIt() {
        app.start();
        RoomFragment room = app.hostRoom();
        // Starts 11 hours ago with a 10-hour length, so the window ended an hour ago.
        room.secureExpiryStart = System.currentTimeMillis() - 11 * HOUR;
        room.secureExpiryEnd = room.secureExpiryStart + 10 * HOUR;
        room.emojiIcon.performClick();
        AlertDialog offer = premiumDialog(R.string.premium_expire_explanation);
        assertEquals(View.GONE, emojiPanel(room).getVisibility());
        assertEquals("Trial expired", room.remainingTryText.getText().toString());
        AdBuddiz.RewardedVideo.setReadyForTest(true);
        long before = System.currentTimeMillis();
        press(offer, BUTTON_POSITIVE);
        long start = room.secureExpiryStart;
        // A video after expiry restarts the window at the moment of the press.
        assertTrue(start >= before && start <= System.currentTimeMillis());
        assertEquals(10 * HOUR, room.secureExpiry);
        ends(room, start + 10 * HOUR);
        room.emojiIcon.performClick();
        assertEquals(View.VISIBLE, emojiPanel(room).getVisibility());
    }

    @Test
    public void clockSetBackEndsTheWindow() {
        app.start();
        RoomFragment room = app.hostRoom();
        // A start in the future is treated as a clock set back, and all three fields reset to 0.
        room.secureExpiryStart = System.currentTimeMillis() + HOUR;
        room.secureExpiryEnd = room.secureExpiryStart + 10 * HOUR;
        room.emojiIcon.performClick();
        premiumDialog(R.string.premium_expire_explanation);
        assertEquals(View.GONE, emojiPanel(room).getVisibility());
        assertEquals(0, room.secureExpiryStart);
        assertEquals(0, room.secureExpiry);
        assertEquals(0, room.secureExpiryEnd);
    }

    @Test
    public void videoInAnOpenWindowAddsTenHours() {
        app.start();
        RoomFragment room = app.hostRoom();
        long start = room.secureExpiryStart;
        room.emojiIcon.performClick();
        room.getView().findViewById(R.id.add_icon).performClick();
        AdBuddiz.RewardedVideo.setReadyForTest(true);
        press(premiumDialog(R.string.premium_add_explanation), BUTTON_POSITIVE);
        assertEquals(start, room.secureExpiryStart);
        // A video while the window is open keeps the start and adds 10 hours, making 20 * HOUR.
        assertEquals(20 * HOUR, room.secureExpiry);
        ends(room, start + 20 * HOUR);
        assertEquals(View.VISIBLE, emojiPanel(room).getVisibility());
    }

    private void roll(RoomFragment room) {
        room.getView().findViewById(R.id.roll_button).performClick();
        // Runs posted work so the roll's effects are visible before asserting.
        app.idle();
    }

    private static void ends(RoomFragment room, long end) {
        // The end-time label must equal the formatter's own output for that instant.
        assertEquals(TimeFormatter.getInstance().formatDateTime(end), room.availableTimeText.getText().toString());
    }

    private static void tries(RoomFragment room, int left) {
        assertEquals("Remaining tries: " + left, room.remainingTryText.getText().toString());
    }

    private String chat(RoomFragment room) {
        return RoomHarness.texts(room.chatList);
    }

    private static View emojiPanel(RoomFragment room) {
        ViewGroup input = room.getView().findViewById(R.id.message_input_container);
        // The emoji panel is taken to be the last child of the input container.
        return input.getChildAt(input.getChildCount() - 1);
    }

    private void tick() {
        // Advances the main looper's clock one second, enough for one tick of the 1000 ms timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private AlertDialog premiumDialog(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tells the two offers apart by message: an expired window or no tries, versus adding
        // time.
        assertEquals(app.activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        app.idle();
    }
}
