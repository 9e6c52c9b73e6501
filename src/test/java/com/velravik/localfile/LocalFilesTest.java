/*
 * Robolectric tests for the local file browser, its picture viewer and its recording player. Each
 * test writes image or video files with set modified times into the account's snapshot, record or
 * thumbnail directories, opens the screen under test, and clicks through it. It then checks the
 * started intents, the toasts, the dialogs and which files remain on disk. openLocalFiles starts
 * the browser on those directories. list() and item() reach into a tab's ExpandableListView, where
 * group headers and file grids alternate as children. confirm() accepts the latest dialog and
 * idles so that deletions finish.
 */
package com.velravik.localfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.FileUtils;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.horlv.HorizontalListView;
import com.velravik.localfile.scan.MediaScanIfr;
import com.velravik.localfile.scan.VelravikMediaScan;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.localfile.urliamgeview.GalleryViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /**
     * The account whose FileUtils directories hold every file these tests write.
     */
    private static final String ACC = "tester@example.com";
    /**
     * Image bytes used as the content of every picture and thumbnail file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR42mM4oaHxH4QZYAwASgQIXWFo2FoAAAAASUVORK5CYII=");

    /**
     * The modified time is parsed as "yyyy-MM-dd HH:mm" in the default time zone. The browser
     * groups files by day and orders them by this time, so it sets where each file appears.
     */
    private static File write(File dir, String name, byte[] data, String modified) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(modified).getTime());
        return file;
    }

    private static LocalFileActivity openLocalFiles() {
        // Setting up TestActivity is expected to start LocalFileActivity on its own, which the
        // assert checks before the explicit start with directories and region.
        Activity from = Robolectric.setupActivity(TestActivity.class);
        assertEquals(LocalFileActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        LocalFileActivity.startActivity(from, FileUtils.getRecordThumbsDir(ACC).getPath(),
                FileUtils.getRecordDir(ACC).getPath(), FileUtils.getSnapshotDir(ACC).getPath(), "US");
        // The second started intent, from startActivity, carries the directories and builds the
        // activity under test.
        LocalFileActivity localFiles = Robolectric.buildActivity(LocalFileActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Idling lets the initial scan and list fill finish before callers read the views.
        ShadowLooper.idleMainLooper();
        return localFiles;
    }

    /** The shown tab's list: its group titles and rows of file views. */
    private static ExpandableListView list(LocalFileActivity localFiles, int index) {
        // Fragment 0 is the picture tab and fragment 1 the video tab, in the order the tests use
        // them.
        Fragment fragment = localFiles.getSupportFragmentManager().getFragments().get(index);
        return (ExpandableListView) fragment.getView().findViewById(R.id.local_file_expan_lv);
    }

    private static View item(ExpandableListView list, int child, int position) {
        // Children alternate between group header and grid, so child 1 is the grid under the first
        // group and position picks a file inside it.
        return ((GridView) list.getChildAt(child)).getChildAt(position);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets the delete and the list refresh complete.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void localFilesGroupByDayAndOpenAPictureOrAVideo() throws Exception {
        File older = write(FileUtils.getSnapshotDir(ACC), "cam_ch01_1.png", PNG, "2024-03-01 10:00");
        File newer = write(FileUtils.getSnapshotDir(ACC), "cam_ch01_2.png", PNG, "2024-03-02 10:00");
        File video = write(FileUtils.getRecordDir(ACC), "IPC0001_1.mp4", new byte[16], "2024-03-02 11:00");
        LocalFileActivity localFiles = openLocalFiles();

        ExpandableListView pictures = list(localFiles, 0);
        // The newest day comes first: child 0 is its header, child 1 its grid and child 2 the
        // older day's header.
        assertEquals("2024-03-02", ((TextView) pictures.getChildAt(0)).getText().toString());
        assertEquals("2024-03-01", ((TextView) pictures.getChildAt(2)).getText().toString());
        // The first file of the newest day opens the viewer with that file selected and the full
        // path list in newest-first order.
        item(pictures, 1, 0).performClick();
        Intent viewer = shadowOf(localFiles).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new MediaObj(MediaFragment.MediaType.MEDIA_TYPE_PIC, newer.getParent(), newer.getName()),
                viewer.getSerializableExtra("SELECT_OBJ"));
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), viewer.getStringArrayListExtra("PIC_OBJ_LIST"));

        ((RadioGroup) localFiles.findViewById(R.id.local_file_tab_rg)).check(R.id.local_file_tab_video);
        // Idling after the tab switch lets the video fragment lay out before its grid is read.
        ShadowLooper.idleMainLooper();
        item(list(localFiles, 1), 1, 0).performClick();
        Intent playback = shadowOf(localFiles).getNextStartedActivity();
        assertEquals(FileRecordVideoActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(video.getPath(), playback.getStringExtra("FILE_PATH"));
    }

    @Test
    public void selectedFilesAreDeletedFromTheTitleBar() throws Exception {
        File kept = write(FileUtils.getSnapshotDir(ACC), "cam_ch01_1.png", PNG, "2024-03-01 10:00");
        File picked = write(FileUtils.getSnapshotDir(ACC), "cam_ch01_2.png", PNG, "2024-03-01 11:00");
        File video = write(FileUtils.getRecordDir(ACC), "IPC0001_1.mp4", new byte[16], "2024-03-02 11:00");
        File thumb = write(FileUtils.getRecordThumbsDir(ACC), "IPC0001_1.png", PNG, "2024-03-02 11:00");
        LocalFileActivity localFiles = openLocalFiles();
        TitleBar titleBar = (TitleBar) localFiles.findViewById(R.id.local_file_title_bar);

        // The first click enters select mode and relabels the button "Delete". Pressing Delete
        // with nothing picked only shows a toast.
        titleBar.getRightTextView().performClick();
        assertEquals("Delete", titleBar.getRightTextView().getText().toString());
        titleBar.getRightTextView().performClick();
        assertEquals("Select the files to delete", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // Both pictures share one day, so the later one (picked) sits at position 0 of the first
        // grid.
        item(list(localFiles, 0), 1, 0).performClick();
        titleBar.getRightTextView().performClick();
        // Only the picked file is removed, and the button returns to "Select".
        confirm();
        assertFalse(picked.exists());
        assertTrue(kept.exists());
        assertEquals("Select", titleBar.getRightTextView().getText().toString());

        ((RadioGroup) localFiles.findViewById(R.id.local_file_tab_rg)).check(R.id.local_file_tab_video);
        titleBar.getRightTextView().performClick();
        // After the right image view is clicked, Delete removes the video and its same-named
        // thumbnail, and the video list shows its empty view.
        titleBar.getRightImageView().performClick();
        titleBar.getRightTextView().performClick();
        confirm();
        assertFalse(video.exists());
        assertFalse(thumb.exists());
        assertEquals(View.VISIBLE, list(localFiles, 1).getEmptyView().getVisibility());
    }

    @Test
    public void pictureViewerPagesSavesAndDeletes() throws Exception {
        File older = write(FileUtils.getSnapshotDir(ACC), "cam_ch01_1.png", PNG, "2024-03-01 10:00");
        File newer = write(FileUtils.getSnapshotDir(ACC), "cam_ch01_2.png", PNG, "2024-03-02 10:00");
        // The scan is run directly so the viewer gets the same newest-first path list the browser
        // would pass.
        MediaScanIfr scan = new VelravikMediaScan();
        scan.setFloderPath(Collections.singletonMap(MediaFragment.MediaType.MEDIA_TYPE_PIC,
                FileUtils.getSnapshotDir(ACC).getPath()));
        scan.setMediaType(MediaFragment.MediaType.MEDIA_TYPE_PIC);
        scan.scan(RuntimeEnvironment.getApplication());
        List<String> paths = new ArrayList<>();
        for (List<MediaObj> day : scan.getMedias()) {
            for (MediaObj obj : day) {
                paths.add(obj.fileDir + "/" + obj.fileName);
            }
        }
        Activity from = Robolectric.setupActivity(Activity.class);
        // The viewer opens on the newest picture, which is why the count starts at "1/2".
        PicDetailActivity.startActivity(from, scan.getMedias().get(0).get(0), paths, "US");
        PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        TextView count = (TextView) viewer.findViewById(R.id.local_file_count);
        TextView time = (TextView) viewer.findViewById(R.id.pic_detail_pic_name_modif_time);
        // The time label shows seconds, unlike the minute-precision times the files were given.
        assertEquals("1/2", count.getText().toString());
        assertEquals("2024-03-02 10:00:00", time.getText().toString());

        HorizontalListView strip = (HorizontalListView) viewer.findViewById(R.id.local_file_hor_lv);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((GalleryViewPager) viewer.findViewById(R.id.pic_detail_view_pager)).getCurrentItem());
        assertEquals("2/2", count.getText().toString());
        assertEquals("2024-03-01 10:00:00", time.getText().toString());

        // Mounted storage lets the save reach the media store insert; the test then expects the
        // insert to carry the older picture's path and the save to report failure.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        viewer.findViewById(R.id.pic_detail_pic_save_pic).performClick();
        // This host's media store, like Android's for apps on scoped storage, takes no row by path.
        assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
        assertEquals(older.getPath(), shadowOf(viewer.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        // Async tasks run inline so that the delete finishes within the click and the dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        viewer.findViewById(R.id.local_file_delete).performClick();
        confirm();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // With one picture left, the count becomes "1/1".
        assertEquals("1/1", count.getText().toString());
    }

    @Test
    public void recordingPlaysWithItsPositionAndLength() throws Exception {
        File video = write(FileUtils.getRecordDir(ACC), "IPC0001_1.mp4", new byte[16], "2024-03-02 11:00");
        Activity from = Robolectric.setupActivity(Activity.class);
        // The requested orientation is passed in the intent and applied by the player.
        FileRecordVideoActivity.startActivity(from, video.getPath(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FileRecordVideoActivity player = Robolectric.buildActivity(FileRecordVideoActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        VideoView videoView = (VideoView) player.findViewById(R.id.record_video_view);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.getPath(), shadow.getVideoPath());
        // Playback is expected to have started on setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // A 65000 ms duration shows as 01:05 and a seek to 3000 ms as 00:03; a second of looper
        // time lets the time label update.
        shadow.setDuration(65000);
        videoView.seekTo(3000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:03 / 01:05",
                ((TextView) player.findViewById(R.id.record_video_time_tv)).getText().toString());
    }
}
