/*
 * Robolectric tests that run HomeActivity over ten media rows; each test starts the activity,
 * polls the main looper until the grid settles, then checks rows by adapter position. The expected
 * grid has ten rows. Row 0 is the Today header, rows 1 to 3 show three of its five pictures, with
 * more on 3. Row 4 is the Yesterday header and row 5 its video. Row 6 is the older day's header,
 * and rows 7 to 9 show three of its four pictures, with more on 9.
 */
package com.drasanex.myapplication;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanex.myapplication.fragments.GalleryFragment;
import com.drasanex.myapplication.fragments.GalleryFullScreenFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A tall screen keeps the inspected rows laid out; view() fails on any row that has no view
 * holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeActivityTest {
    private HomeActivity activity;
    private RecyclerView recyclerView;

    /** Today five pictures, yesterday one video, four days ago four pictures. */
    @Before
    public void fillMediaStore() throws Exception {
        // MediaStore URIs use the authority media, so this routes addMedia's inserts and the app's
        // queries to the provider's in-memory table; it must come before the inserts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int minute = 0; minute < 5; minute++) {
            addMedia(0, minute, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        addMedia(1, 0, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        for (int minute = 0; minute < 4; minute++) {
            addMedia(4, minute, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
    }

    @Test
    public void startShowsTheGallery() {
        start(true);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof GalleryFragment);
    }

    @Test
    public void storageIsAskedForAndOnlyAGrantLoads() throws Exception {
        start(false);
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // After a denial, the sleep and idle let any started work finish, and the grid must still
        // have no adapter.
        answerPermission(PackageManager.PERMISSION_DENIED);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recyclerView.getAdapter());

        // A refresh asks again; an answer with no results cancels the request, which must not load
        // either.
        pullToRefresh();
        answerPermission();
        assertNull(recyclerView.getAdapter());
        pullToRefresh();
        // Granted in the shadow application as well as in the answer, so a later permission check
        // agrees with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        awaitGrid(10);
    }

    @Test
    public void turningTheScreenWhileLoadingShowsTheGalleryAgain() throws Exception {
        // Holds the AsyncTask serial executor until after recreate, so work the first activity
        // queued there cannot finish before that activity is destroyed.
        CountDownLatch loading = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreation passes a saved state, so HomeActivity keeps the restored grid fragment; the
        // controller then holds the new activity.
        controller.recreate();
        loading.countDown();
        activity = controller.get();
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        awaitGrid(10);
    }

    @Test
    public void itemsAreGroupedByDayNewestFirstThreeADay() {
        start(true);
        Calendar older = Calendar.getInstance();
        older.add(Calendar.DAY_OF_YEAR, -4);
        assertEquals("Today", text(0, R.id.tvDate));
        assertEquals("Yesterday", text(4, R.id.tvDate));
        assertEquals(DateFormat.format("MMMM d yyyy", older).toString(), text(6, R.id.tvDate));
        // Rows 1, 2, 7 and 8 are not the third visible picture of their day, and the video at 5 is
        // its day's only item.
        for (int position : new int[]{1, 2, 5, 7, 8}) {
            assertEquals(View.GONE, view(position, R.id.tvMore).getVisibility());
        }
        // Row 3 hides two of today's five pictures, and row 9 hides one of the four older ones.
        assertEquals(View.VISIBLE, view(3, R.id.tvMore).getVisibility());
        assertEquals(View.VISIBLE, view(9, R.id.tvMore).getVisibility());
        assertEquals(View.GONE, view(0, R.id.tvCollapse).getVisibility());
    }

    @Test
    public void picturesLoadThroughGlideAndVideosShowThePlayMark() throws Exception {
        start(true);
        assertEquals(View.GONE, view(1, R.id.imVideo).getVisibility());
        assertEquals(View.VISIBLE, view(5, R.id.imVideo).getVisibility());
        awaitPicture((ImageView) view(1, R.id.imageView));
    }

    @Test
    public void moreExpandsAndCollapseFoldsEveryDayTheOldestToo() throws Exception {
        start(true);
        // Expanding the older day adds its one hidden picture, 10 to 11 rows; expanding today then
        // adds two, 11 to 13, which moves the Yesterday header from 4 to 6 and the older header to
        // 8.
        view(9, R.id.tvMore).performClick();
        awaitGrid(11);
        assertEquals(View.VISIBLE, view(6, R.id.tvCollapse).getVisibility());
        assertEquals(View.GONE, view(9, R.id.tvMore).getVisibility());
        view(3, R.id.tvMore).performClick();
        awaitGrid(13);
        assertEquals(View.VISIBLE, view(0, R.id.tvCollapse).getVisibility());
        assertEquals("Yesterday", text(6, R.id.tvDate));

        // Folding the older day at 8 removes one row, 13 to 12, and folding today at 0 removes
        // two, back to the first layout.
        view(8, R.id.tvCollapse).performClick();
        awaitGrid(12);
        view(0, R.id.tvCollapse).performClick();
        awaitGrid(10);
        assertEquals(View.VISIBLE, view(3, R.id.tvMore).getVisibility());
        assertEquals(View.VISIBLE, view(9, R.id.tvMore).getVisibility());
        assertEquals(View.GONE, view(6, R.id.tvCollapse).getVisibility());
    }

    @Test
    public void pullToRefreshPicksUpANewPicture() throws Exception {
        start(true);
        // Minute 30 four days ago joins the older day, which still shows three pictures. Two days
        // ago starts a new day of one header and one picture, so the grid goes from 10 to 12 rows
        // and the older day's more label moves to row 11.
        addMedia(4, 30, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        addMedia(2, 0, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        pullToRefresh();
        awaitGrid(12);
        assertEquals(View.VISIBLE, view(11, R.id.tvMore).getVisibility());
    }

    @Test
    public void aTappedThumbnailOpensTheViewerAtItsItemAndBackReturns() throws Exception {
        start(true);
        // Row 8 is the older day's second picture; in the ten-item display list (five today, one
        // yesterday, four older) it has index 7, where the pager must open.
        view(8, R.id.rlClickLayer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment viewer = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(viewer instanceof GalleryFullScreenFragment);
        ViewPager viewPager = (ViewPager) viewer.getView();
        assertEquals(10, viewPager.getAdapter().getCount());
        assertEquals(7, viewPager.getCurrentItem());
        // The pager also builds neighbouring pages, so the page is picked by its position
        // argument.
        View page = viewer.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("position") == 7).findFirst().get().getView();
        awaitPicture((ImageView) page);

        // Back pops the viewer's back stack entry, leaving the grid as the content again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GalleryFragment);
        assertEquals(View.VISIBLE, recyclerView.getVisibility());
    }

    /**
     * Noon keeps the time well inside the intended day whatever the minute, and the file is a real
     * 8 by 8 PNG so Glide has something to decode.
     */
    private void addMedia(int daysAgo, int minute, int mediaType) throws Exception {
        Calendar taken = Calendar.getInstance();
        taken.add(Calendar.DAY_OF_YEAR, -daysAgo);
        taken.set(Calendar.HOUR_OF_DAY, 12);
        taken.set(Calendar.MINUTE, minute);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), daysAgo + "-" + minute + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, taken.getTimeInMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Without a grant the grid stays empty, so only a granted start waits for the ten rows.
        if (granted) {
            awaitGrid(10);
        }
    }

    /** Answers the open permission request as the system does, which closes it; no result cancels it. */
    private void answerPermission(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No data is how a cancelled request comes back; otherwise the results pair by index with
        // the requested names.
        Intent data = results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    /** Calls the listener that the pull gesture calls. */
    private void pullToRefresh() throws Exception {
        // Reads the listener the app registered on the refresh layout from its private field and
        // calls it directly, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    private void awaitGrid(int items) {
        // While a layout is pending the view holders may not yet match the new count, so the wait
        // covers that as well.
        await(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == items
                && !recyclerView.isLayoutRequested());
    }

    private void awaitPicture(ImageView imageView) {
        // The colour placeholder is a ColorDrawable, so any other drawable means the picture has
        // loaded.
        await(() -> imageView.getDrawable() != null && !(imageView.getDrawable() instanceof ColorDrawable));
    }

    private void await(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds, each moving the main looper's clock 20 ms and sleeping 10 ms so
            // background threads can progress; a last check then reports the failure.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private View view(int position, int id) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        return holder.itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }
}
