/*
 * Robolectric tests of photo sharing in a room: picking from the gallery, sending a photo as
 * base64 chunks and relaying a member's chunks. They also cover dropping bad chunks, asking for
 * and resending missing parts, and tracking which recipients confirmed. Media answers the gallery
 * query from the static ROWS that gallery() fills, and png writes random-pixel PNG files in the
 * app's files directory. host() opens a room with named peers and prepares data and id for a 60x40
 * photo arriving from the first peer. part() and frame() turn that photo into image frames, and
 * frames() reads back the complete frames a peer received.
 */
package com.calvitia.bluetoothmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.model.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Static because the provider instance is built by Robolectric and cannot reach test fields.
     * Each row is a path and a Long date taken.
     */
    static final List<Object[]> ROWS = new ArrayList<>();
    /**
     * Tail of a photo's last chunk: the image end marker, then the frame end.
     */
    static final String END = "[IMAGE ENDED][DATA ENDED]";
    final RoomHarness app = new RoomHarness();
    RoomFragment room;
    RoomHarness.Peer a, b;
    String data, id; // a 60x40 photo of Ann's in two chunks

    /** MediaStore's images (path, date taken), sorted only when asked to. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Sorting a copy leaves ROWS in order. Sorting happens only for the exact order string
         * "datetaken DESC". Values go in by position, so the app's projection must name five
         * columns with the path second and the date fourth.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String order) {
            List<Object[]> rows = new ArrayList<>(ROWS);
            if ("datetaken DESC".equals(order)) rows.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
            MatrixCursor c = new MatrixCursor(cols);
            for (Object[] r : rows) c.addRow(new Object[] {1, r[0], "b", r[1], "image/png"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Seeding Random with the width gives same-width images the same pixels. Random pixels leave
     * PNG little to compress, and part() needs the 60x40 photo's base64 to run past 7000
     * characters.
     */
    File png(String name, int w, int h) throws Exception {
        File f = new File(app.activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(new Random(w).ints(w * h).toArray(), w, h, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    String base64(String name, int w, int h) throws Exception {
        return Base64.encodeToString(Files.readAllBytes(png(name, w, h).toPath()), Base64.DEFAULT);
    }

    /**
     * Peers join in turn, each waiting for its public_status frame. a keeps the first peer and b
     * ends as the last. With no names there is no member to send from, so data and id stay null.
     */
    void host(String... names) throws Exception {
        app.start();
        room = app.hostRoom();
        for (int i = 0; i < names.length; i++) {
            RoomHarness.Peer p = b = app.join(room, RoomHarness.device("00:11:22:33:44:2" + i, names[i]));
            app.await(() -> p.text().contains("public_status"));
            a = a == null ? p : a;
        }
        if (a == null) return;
        data = base64("in.png", 60, 40);
        // The owner part is the member's text form as string concatenation renders it; the fields
        // are joined by ___.
        id = "in.png___" + Participant.findById(room.members, a.id) + "___9___60___40";
    }

    /**
     * Fields after the id: chunk count, chunk index, data length, data.hashCode(), then the data;
     * only the last chunk carries [IMAGE ENDED].
     */
    static String frame(String id, int n, int i, String data, boolean end) {
        return "image||" + id + "||" + n + "||" + i + "||" + data.length() + "||" + data.hashCode()
                + "||" + data + (end ? "[IMAGE ENDED]" : "");
    }

    String part(int i, boolean end) {
        // Chunk 0 is the first 7000 characters and chunk 1 the rest, so part(1, true) is frame(id,
        // 2, 1, data.substring(7000), true).
        return frame(id, 2, i, i == 0 ? data.substring(0, 7000) : data.substring(7000), end);
    }

    static List<String> frames(RoomHarness.Peer p, String prefix) {
        List<String> out = new ArrayList<>();
        // The limit of -1 keeps a trailing empty piece, so a fully ended stream still drops only
        // that piece.
        String[] all = p.text().split("\\[DATA ENDED]", -1); // the last one is not ended yet
        for (int i = 0; i < all.length - 1; i++) if (all[i].startsWith(prefix)) out.add(all[i]);
        return out;
    }

    ChatMessage lastImage() {
        // Queued UI work runs first so the newest message is in the list; its image file must
        // exist on disk.
        app.idle();
        ChatMessage m = room.messages.get(room.messages.size() - 1);
        assertTrue(m.hasImagePath() && new File(m.getImagePath()).exists());
        return m;
    }

    void grant() {
        // Granting before the tap means the list opens without a permission request.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        room.photoIcon.performClick();
        app.idle();
    }

    void gallery(File... files) {
        ROWS.clear();
        // The date taken is the position, so later files count as newer. The provider is
        // registered again on each call.
        for (int i = 0; i < files.length; i++) ROWS.add(new Object[] {files[i].getPath(), (long) i});
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void galleryAsksPermissionThenListsAndSelects() throws Exception {
        host();
        File older = png("older.png", 8, 8), newer = png("newer.png", 8, 8);
        gallery(older, new File(older.getParent(), "gone.png"), newer);
        // gone.png is never written, and the 100 extra rows dated -1 sort last.
        for (int i = 0; i < 100; i++) ROWS.add(new Object[] {older.getPath(), -1L});
        room.photoIcon.performClick();
        app.idle();
        PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The request is denied with result -1; a notice follows, and after back the list stays
        // hidden.
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        app.idle();
        assertEquals(app.activity.getString(R.string.read_external_storage_required_notice),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        app.activity.onBackPressed();
        assertEquals(View.GONE, room.photoList.getVisibility());

        grant();
        // 103 rows sort as newer, gone, older, then 100 copies of older. The first 100 hold newer,
        // gone, older and 97 copies, and dropping gone leaves 99.
        List<String> paths = ReflectionHelpers.getField(room, "photoPaths");
        assertEquals(99, paths.size()); // the first 100 rows, newest first, less the gone file
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), paths.subList(0, 2));
        View first = room.photoList.getChildAt(0);
        app.await(() -> { // Picasso hands its results over 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) first.findViewById(R.id.image)).getDrawable() != null;
        });
        for (int shown : new int[] {View.VISIBLE, View.GONE}) { // tap selects, tap again deselects
            room.photoList.getChildAt(0).performClick();
            app.idle();
            assertEquals(shown, room.photoList.getChildAt(0).findViewById(R.id.overlay_container).getVisibility());
        }
    }

    @Test
    public void sendButtonSendsTheScaledPhotoInChunks() throws Exception {
        host("Ann");
        gallery(png("big.png", 120, 80));
        // 120x80 capped at 60 keeps the aspect ratio, giving 60x40, which the id and the decoded
        // height both show.
        room.maxPhotoSize = 60;
        grant();
        room.photoList.getChildAt(0).performClick();
        app.idle();
        room.photoList.getChildAt(0).findViewById(R.id.send_button).performClick();
        app.await(() -> a.text().contains(END));

        List<String> sent = frames(a, "image||");
        assertTrue(sent.size() > 1);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < sent.size(); i++) {
            String[] f = sent.get(i).split("\\|\\|");
            String part = f[6].replace("[IMAGE ENDED]", "");
            assertTrue(f[1].matches("big\\.png___" + room.localMember + "___\\d+___60___40"));
            // Each frame's count, index and length fields must match the frame list and its own
            // data.
            assertEquals(sent.size() + "," + i + "," + part.length(), f[2] + "," + f[3] + "," + f[4]);
            assertTrue(part.length() <= 7136);
            all.append(part);
        }
        byte[] bytes = Base64.decode(all.toString(), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight());
        assertTrue(lastImage().isImageRight());
    }

    @Test
    public void memberSendsToItsHostAndConfirmsWhatItGets() throws Exception {
        app.start();
        // 7 becomes this member's own id.
        RoomHarness.Peer host = app.memberRoom("Hostphone", 7, "0123456789abcdef0123456789abcdef");
        room = (RoomFragment) app.shown();
        host.send("user_list||Hostphone__1__0");
        app.await(() -> room.members.size() == 2);

        room.sendPhotoAsync(png("mine.png", 40, 30).getPath());
        app.await(() -> host.text().contains(END));
        String mine = frames(host, "image||").get(0).split("\\|\\|")[1];
        assertTrue(mine.endsWith("___40___30")); // maxPhotoSize starts at the screen size
        // The host echoes the member's photo id to confirm it, so nothing stays pending.
        host.send("image_completed||" + mine);
        String id = "in.png___Hostphone__1__0___9___8___8";
        // A single frame that is both first and last chunk; the member must confirm it with the
        // same id.
        host.send(frame(id, 1, 0, base64("in.png", 8, 8), true));
        app.await(() -> host.text().contains("image_completed||" + id));
        assertTrue(lastImage().isImageLeft());
        assertTrue(room.pendingMessages.isEmpty());
    }

    @Test
    public void hostSavesRelaysAndConfirmsAMembersPhoto() throws Exception {
        host("Ann", "Bertil");
        // Ann's two chunks must reach Bertil unchanged and in order, and Ann gets the completion.
        a.send(part(0, false));
        a.send(part(1, true));
        app.await(() -> a.text().contains("image_completed||" + id + "[DATA ENDED]") && b.text().contains(END));
        assertEquals(Arrays.asList(part(0, false), part(1, true)), frames(b, "image||"));
        assertEquals(40, BitmapFactory.decodeFile(lastImage().getImagePath()).getHeight());
    }

    @Test
    public void badChunksAreDroppedAndMissingPartsAskedFor() throws Exception {
        host("Ann");
        // An id with "../" must be dropped, and the text check at the end shows it is never
        // echoed.
        a.send(frame("../" + id, 1, 0, data, true));
        // Chunk 0 with its hash field replaced by 1 must be dropped, so chunk 0 counts as missing.
        a.send(part(0, false).replace("||" + data.substring(0, 7000).hashCode() + "||", "||1||"));
        a.sendRaw(part(1, true) + "[DATA EN"); // a read may end inside the end marker
        // The second write waits until the app has read the first, so the end marker really
        // arrives split over two reads.
        app.await(() -> { try { return a.socket.getInputStream().available() == 0; } catch (Exception e) { return false; } });
        a.sendRaw("DED]");
        app.await(() -> a.text().contains("image_missing_parts||" + id + "||0[DATA ENDED]"));
        a.send(part(0, true));
        app.await(() -> a.text().contains("image_completed||" + id));
        assertTrue(lastImage().isImageLeft());
        assertFalse(a.text().contains(".."));
        // Exactly one received image results, despite the extra chunk and the resend.
        assertEquals(1, room.messages.stream().filter(ChatMessage::isImageLeft).count());
    }

    @Test
    public void hostResendsMissingPartsAndWaitsForEveryRecipient() throws Exception {
        host("Ann", "Bertil");
        room.sendPhotoAsync(png("out.png", 60, 40).getPath());
        app.await(() -> a.text().contains(END) && b.text().contains(END));
        List<String> first = frames(a, "image||");
        String out = first.get(0).split("\\|\\|")[1];
        // Ann asks for chunk 1, then chunk 0.
        a.send("image_missing_parts||" + out + "||1,0");
        app.await(() -> frames(a, "image||").size() == 4);
        // Resent chunks follow the requested order, and [IMAGE ENDED] moves to whichever is last:
        // chunk 1 loses it and chunk 0 gains it.
        assertEquals(Arrays.asList(first.get(1).replace("[IMAGE ENDED]", ""), first.get(0) + "[IMAGE ENDED]"),
                frames(a, "image||").subList(2, 4));
        a.send("image_completed||" + out);
        // An unrelated frame is waited on via the chat, so Ann's confirmation before it has surely
        // been handled; the photo still waits for Bertil.
        a.send("update_color||" + a.id + "||5");
        app.await(() -> RoomHarness.texts(room.chatList).contains("Ann changed"));
        assertTrue(room.pendingMessages.containsKey(out));
        b.send("image_completed||" + out);
        app.await(() -> room.pendingMessages.isEmpty());
    }

    @Test
    public void aLeavingMemberStopsTheWait() throws Exception {
        host("Ann");
        a.send(part(0, false));
        room.sendPhotoAsync(png("out.png", 8, 8).getPath());
        // Two pending entries: Ann's half-received photo and the host's photo waiting for Ann's
        // confirmation.
        app.await(() -> room.pendingMessages.size() == 2 && a.text().contains(END));
        a.send("left||" + Participant.findById(room.members, a.id));
        app.await(() -> room.pendingMessages.isEmpty());
        app.idle();
        // Ann's unfinished photo still ends up shown.
        assertTrue(room.messages.stream().anyMatch(m -> m.isImageLeft() && m.isShown()));
    }
}
