/*
 * Starts with the room list in one content frame and swaps other fragments onto the back stack.
 * Each new fragment gets the arguments collected in a shared bundle since the last swap. Open
 * fragments register a back handler, a settings listener and the current ConnectedThread here, so
 * the activity routes back presses and settings results to whichever room is showing. The options
 * menu opens a dialog that edits the Bluetooth name and the avatar colour.
 */
package com.calvitia.bluetoothmessenger;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvitia.bluetoothmessenger.adapter.ColorAdapter;
import com.calvitia.bluetoothmessenger.chat.RoomFragment;
import com.calvitia.bluetoothmessenger.chat.RoomListFragment;
import com.calvitia.bluetoothmessenger.connection.ConnectedThread;
import com.calvitia.bluetoothmessenger.util.AppUtils;
import com.calvitia.bluetoothmessenger.util.DialogHelper;
import com.calvitia.bluetoothmessenger.util.PreferenceStore;

import java.util.UUID;

/**
 * Hosts the room list and the rooms. Its helpers may be called from connection threads, so each
 * one that touches the screen runs on the UI thread.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Fixed service UUID returned by getUuid(); both ends of an RFCOMM connection must use the
     * same value, as the tests show by opening sockets with getUuid().
     */
    private static final UUID SERVICE_UUID = UUID.fromString("fea93e1b-70ea-4ded-bab6-58162cd73855");

    /**
     * Bound to the main looper, so work posted here from any thread runs on the UI thread.
     */
    private Handler handler;
    /**
     * Collects arguments for the next fragment; replaceFragment hands it over and starts a fresh
     * bundle, so values never reach a later fragment.
     */
    private Bundle nextArguments = new Bundle();
    private boolean host;
    /**
     * The room's current link; ReconnectCallback swaps in a new thread here after a reconnect.
     */
    private ConnectedThread connectedThread;
    /**
     * Set by the fragment on screen; null lets every back press take the default action.
     */
    private BackHandler backHandler;
    private SettingsResultListener settingsResultListener;
    /**
     * Only the latest progress dialog is referenced, so showProgress must close the old one before
     * it replaces this field.
     */
    private ProgressDialog progressDialog;
    /**
     * Index into the avatar_colors array, or -1 when no palette entry is chosen; the colour grid's
     * callback writes it.
     */
    private int selectedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler(Looper.getMainLooper());
        // On recreation the FragmentManager restores the old fragments, and adding the list again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new RoomListFragment()).commit();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public UUID getUuid() {
        return SERVICE_UUID;
    }

    public String getAppVersion() {
        return AppUtils.getInstance().getVersionName(this);
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public ConnectedThread getConnectedThread() {
        return connectedThread;
    }

    public void setConnectedThread(ConnectedThread connectedThread) {
        this.connectedThread = connectedThread;
    }

    public void putBoolean(String key, boolean value) {
        nextArguments.putBoolean(key, value);
    }

    /**
     * Callers put their arguments first and call this last, as joinRoom does with is_host, user_id
     * and secret_key.
     */
    public void replaceFragment(Fragment fragment) {
        fragment.setArguments(nextArguments);
        nextArguments = new Bundle();
        // addToBackStack lets exitRoom's popBackStack, or a back press, return to the previous
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Safe to call from a connection thread, because all the work, including building the
     * ConnectedThread, runs in the posted block.
     */
    public void joinRoom(final BluetoothSocket socket, final long userId, final String secretKey) {
        runOnUiThread(() -> {
            connectedThread = new ConnectedThread(socket, userId);
            putBoolean("is_host", false);
            nextArguments.putLong("user_id", userId);
            nextArguments.putString("secret_key", secretKey);
            replaceFragment(new RoomFragment());
        });
    }

    public void exitRoom() {
        runOnUiThread(() -> getSupportFragmentManager().popBackStack());
    }

    public void goBack() {
        // Goes through onBackPressed so the registered BackHandler still gets the first look.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when no handler is set or the handler returns false.
        if (backHandler == null || !backHandler.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    public void showProgress(final int messageResId) {
        runOnUiThread(() -> {
            // Already on the UI thread here, so runOnUiThread runs hideLoading's body at once and
            // the old dialog is dismissed before the field is overwritten.
            hideLoading();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(messageResId));
            // The user cannot dismiss it, so only hideLoading takes it down.
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    public void hideLoading() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    public void showToast(final int messageResId) {
        runOnUiThread(() -> Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show());
    }

    /**
     * Resource id gives a dialog through DialogHelper, while the String overload below gives a
     * toast with the caller's duration.
     */
    public void showMessage(final int messageResId) {
        runOnUiThread(() -> DialogHelper.getInstance().showMessage(this, getString(messageResId)));
    }

    public void showMessage(final String message, final int duration) {
        runOnUiThread(() -> Toast.makeText(this, message, duration).show());
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void setSettingsResultListener(SettingsResultListener settingsResultListener) {
        this.settingsResultListener = settingsResultListener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            showSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The name and the avatar colour. OK saves both and tells the open room.
    private void showSettings() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final PreferenceStore settings = PreferenceStore.getInstance();
        final int[] colors = getResources().getIntArray(R.array.avatar_colors);
        // Falls back to the default avatar background when no colour is stored.
        int color = settings.getAvatarColor(getResources().getColor(R.color.default_avatar_text_background));
        // Stays -1 when the stored colour is not in the palette; with duplicates the last match
        // wins, e.g. a colour equal to colors[2] and colors[5] selects 5.
        selectedColor = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedColor = i;
            }
        }

        View view = View.inflate(this, R.layout.dialog_settings, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.name_input);
        nameInput.setText(bluetoothAdapter.getName());
        // The grid gets the current adapter name at first, and the text watcher updates it as the
        // user types.
        final ColorAdapter colorAdapter = new ColorAdapter(colors, selectedColor,
                bluetoothAdapter.getName(), position -> selectedColor = position);
        RecyclerView colorGrid = (RecyclerView) view.findViewById(R.id.color_grid);
        colorGrid.setLayoutManager(new GridLayoutManager(this, 4));
        colorGrid.setAdapter(colorAdapter);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                colorAdapter.setDirectName(s.toString());
            }
        });

        new AlertDialog.Builder(this).setTitle(R.string.settings).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok_ok, (dialog, which) -> {
                    String name = nameInput.getText().toString();
                    // Without a palette choice the stored colour is left as it was.
                    if (selectedColor >= 0) {
                        settings.setAvatarColor(colors[selectedColor]);
                    }
                    // An empty name is neither set nor reported, so clearing the field keeps the
                    // old Bluetooth name.
                    if (!name.isEmpty()) {
                        bluetoothAdapter.setName(name);
                    }
                    // Notified only after the values are saved, and only for the values that were
                    // actually changed.
                    if (settingsResultListener != null) {
                        if (selectedColor >= 0) {
                            settingsResultListener.onColorChanged(colors[selectedColor]);
                        }
                        if (!name.isEmpty()) {
                            settingsResultListener.onNameChanged(name);
                        }
                    }
                }).create().show();
    }
}
