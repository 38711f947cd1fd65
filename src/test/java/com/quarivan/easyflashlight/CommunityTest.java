/*
 * Drives the community screens through Robolectric against saved CommunityItem and TorchComments
 * rows. It covers the feed's paging, refresh and item taps, the personal center's own-posts list,
 * and a post's detail with its replies, image preview and author-only delete. It also checks image
 * binding when feed rows are recycled, and SwipeRefreshView's load-more on a RecyclerView. Each
 * test saves its rows first, then starts activities and reads views or adapter items; every list
 * asserted here shows later-saved rows first.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivan.easyflashlight.View.SwipeRefreshView;
import com.quarivan.easyflashlight.activity.CommunityDetailActivity;
import com.quarivan.easyflashlight.activity.CommunityNightActivity;
import com.quarivan.easyflashlight.activity.LoginActivity;
import com.quarivan.easyflashlight.activity.PersonalCenterActivity;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.bmob.TorchComments;
import com.quarivan.easyflashlight.model.ReplyItemModel;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

/** The community feed and a post's detail. */
public class CommunityTest extends AppTest {

    @Test
    public void feedPagesNewestFirstAndOpensPosts() throws Exception {
        // Indexes 0, 3, 6 and 9 get the first user name, so that user's own-posts list later holds
        // four rows.
        CommunityItem[] posts = new CommunityItem[12];
        for (int i = 0; i < 12; i++) {
            posts[i] = post(i % 3 == 0 ? "alice" : "bob", "say " + i);
        }
        CommunityNightActivity feed = start(CommunityNightActivity.class);
        ListView list = feed.findViewById(R.id.community_listView);
        // The first page holds ten rows, newest first, so positions 0 to 9 show say 11 down to say
        // 2.
        assertEquals(10, list.getCount());
        assertEquals("say 11", ((TextView) list.getChildAt(0).findViewById(R.id.wanna_say_TextView)).getText().toString());
        assertEquals("say 2", say(list, 9));
        // Position 1 is the second newest, posts[10], whose object id the detail intent must
        // carry.
        Intent detail = tap(feed, 1);
        assertEquals(CommunityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(posts[10].getObjectId(), detail.getStringExtra(Constans.PREFERENCES_GLOBAL_RELEASE_ITEM_DETAIL_ID));

        // The last row is selected so the list sits at its end; only the drag direction then keeps
        // the next page from loading.
        list.setSelection(9);
        idle();
        drag(feed.findViewById(R.id.community_SwipeRefreshView), 300, 400); // pulled down, not up
        assertEquals(10, list.getCount());
        list.setSelection(9);
        idle();
        // An upward pull at the end appends the remaining two, so position 11 is the oldest post.
        pullUp(feed, R.id.community_SwipeRefreshView);
        assertEquals(12, list.getCount());
        assertEquals("say 0", say(list, 11));
        feed.onRefresh();
        idleCheckingList(list);
        assertEquals(10, list.getCount());
        list.setSelection(0);
        idle();
        pullUp(feed, R.id.community_SwipeRefreshView); // not at the end: nothing more
        assertEquals(10, list.getCount());

        // Without a stored user name the own-posts tile opens LoginActivity; with one it opens the
        // feed filtered to that user.
        PersonalCenterActivity center = start(PersonalCenterActivity.class);
        click(center, R.id.my_release_layout);
        assertEquals(LoginActivity.class.getName(), nextStarted(center).getComponent().getClassName());
        GlobalInfo.setUserName(app, "alice");
        click(center, R.id.my_release_layout);
        CommunityNightActivity mine = startNext(center);
        list = mine.findViewById(R.id.community_listView);
        assertEquals(4, list.getCount());
        // Position i holds say 9 - 3i: i = 0 gives say 9, i = 3 gives say 0.
        for (int i = 0; i < 4; i++) {
            assertEquals("say " + (9 - 3 * i), say(list, i));
        }
    }

    @Test
    public void detailShowsPostCommentsAndDeletesOwnPost() throws Exception {
        // Saved first, so it ends up at position 1; its empty user name is shown as the anonymous
        // label.
        post("", "quiet");
        CommunityItem mine = post("alice", "hello", Uri.fromFile(picture("lamp.png", Color.RED)).toString());
        for (String text : new String[]{"first", "second"}) {
            TorchComments comment = new TorchComments();
            comment.setDetailId(mine.getObjectId());
            comment.setCommentContent(text);
            save(comment);
        }
        CommunityNightActivity feed = start(CommunityNightActivity.class);
        assertEquals("匿名用户", text(start(CommunityDetailActivity.class, tap(feed, 1)), R.id.username_TextView));
        Intent intent = tap(feed, 0);
        CommunityDetailActivity detail = start(CommunityDetailActivity.class, intent);
        assertEquals("alice", text(detail, R.id.username_TextView));
        assertEquals("hello", text(detail, R.id.wanna_say_TextView));
        // The time text is the stored createdAt string and the position is the post helper's fixed
        // place.
        assertEquals(mine.getCreatedAt(), text(detail, R.id.time_TextView));
        assertEquals("Wuhan", text(detail, R.id.position_TextView));
        assertEquals(View.GONE, detail.findViewById(R.id.delete_textView).getVisibility());
        ListView replies = detail.findViewById(R.id.reply_listView);
        // Three entries for two comments: position 0 is not a comment, and replies follow newest
        // first.
        assertEquals("second", reply(replies, 1));
        assertEquals("first", reply(replies, 2));

        GlobalInfo.setUserName(app, "alice");
        // Started again after logging in as the author, so this instance shows the delete control
        // and can send.
        detail = start(CommunityDetailActivity.class, intent);
        replies = detail.findViewById(R.id.reply_listView);
        click(detail, R.id.send_button);
        assertEquals("评论不能为空", toast());
        assertEquals(3, replies.getCount());
        type(detail, R.id.comment_edittext, "third");
        detail.findViewById(R.id.send_button).performClick();
        // Once the save lands, the new reply is at position 1 and the input is emptied.
        idleCheckingList(replies);
        assertEquals(4, replies.getCount());
        assertEquals("third", reply(replies, 1));
        assertEquals("", text(detail, R.id.comment_edittext));
        // Read from the private field; each tap on the main image toggles it.
        PopupWindow preview = ReflectionHelpers.getField(detail, "mImagePopWindow");
        click(detail, R.id.main_imageview);
        assertTrue(preview.isShowing());
        click(detail, R.id.main_imageview);
        assertFalse(preview.isShowing());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_textView).getVisibility());
        click(detail, R.id.delete_textView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.left_button)).getText().toString());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.right_button)).getText().toString());
        // Confirming deletes the post and finishes the detail; the query below checks the row is
        // gone.
        dialog.findViewById(R.id.right_button).performClick();
        idle();
        assertTrue(detail.isFinishing());
        // A one-slot array lets the anonymous listener hand back its error, which must be code 101
        // instead of an item.
        BmobException[] error = new BmobException[1];
        new BmobQuery<CommunityItem>().getObject(mine.getObjectId(), new QueryListener<CommunityItem>() {
            @Override
            public void done(CommunityItem item, BmobException e) {
                error[0] = e;
            }
        });
        idle();
        assertEquals(101, error[0].getErrorCode());
    }

    @Test
    public void recycledRowOfPostWithoutImagesShowsNoneOfTheLastPost() throws Exception {
        // Saved before withHead, so withHead is row 0 and this image-less post is row 1.
        post("", "quiet");
        Uri head = Uri.fromFile(picture("head.png", Color.RED));
        CommunityItem withHead = new CommunityItem();
        withHead.setHead_image_url(head.toString());
        withHead.setImage_url(head.toString());
        save(withHead);
        ListView list = start(CommunityNightActivity.class).findViewById(R.id.community_listView);
        View row = list.getChildAt(0);
        ImageView picture = row.findViewById(R.id.main_ImageView);
        // Waits until row 0 shows both loaded images, so the rebind below starts from a filled
        // row.
        loadImages(() -> headImage(row) != R.drawable.icon_user_headview && picture.getDrawable() != null);
        assertNotEquals(R.drawable.icon_user_headview, headImage(row));
        assertNotNull(picture.getDrawable());
        // Rebinding the same view to the image-less post must reset the head to the default icon
        // and clear the main picture.
        list.getAdapter().getView(1, row, list);
        assertEquals(R.drawable.icon_user_headview, headImage(row));
        assertNull(picture.getDrawable());

        // Dropping the cached head makes post 0's next bind load it asynchronously, so that load
        // is still pending when the view is rebound to post 1.
        Picasso.with(app).invalidate(head);
        list.getAdapter().getView(0, row, list); // its head image is loading again
        list.getAdapter().getView(1, row, list); // when the row is recycled
        // done should stay false here, so all 100 rounds run and a stale load has time to land;
        // the row must keep post 1's defaults.
        loadImages(() -> headImage(row) != R.drawable.icon_user_headview);
        assertEquals(R.drawable.icon_user_headview, headImage(row));
        assertNull(picture.getDrawable());
    }

    @Test
    public void swipeRefreshViewLoadsMoreAtTheEndOfARecyclerView() {
        CommunityNightActivity feed = start(CommunityNightActivity.class);
        // A bare SwipeRefreshView holding a 20-row RecyclerView with rows 100 px tall replaces the
        // feed's content.
        SwipeRefreshView swipe = new SwipeRefreshView(feed, null);
        RecyclerView recycler = new RecyclerView(feed);
        recycler.setLayoutManager(new LinearLayoutManager(feed));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        swipe.addView(recycler);
        feed.setContentView(swipe);
        int[] loads = {0};
        // Counts calls and clears the loading flag at once, so a later drag may load again.
        swipe.setOnLoadMoreListener(() -> {
            loads[0]++;
            swipe.setLoading(false);
        });
        idle();
        // An upward drag at the top must not load; the same drag after scrolling to the last row
        // loads exactly once.
        drag(swipe, 300, 200);
        assertEquals(0, loads[0]);
        recycler.scrollToPosition(19);
        idle();
        drag(swipe, 300, 200);
        assertEquals(1, loads[0]);
    }

    /** Lets Picasso's loads run: its dispatcher hands results on in batches 200 ms apart. */
    private static void loadImages(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 20 ms real sleep and step(100), stopping early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            step(100);
        }
    }

    private static int headImage(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.head_ImageView)).getDrawable()).getCreatedFromResId();
    }

    private static CommunityItem post(String name, String say) {
        return post(name, say, null);
    }

    private static CommunityItem post(String name, String say, String imageUrl) {
        CommunityItem item = new CommunityItem();
        item.setUser_name(name);
        item.setWanna_say(say);
        item.setPosition("Wuhan");
        item.setImage_url(imageUrl);
        return save(item);
    }

    private static Intent tap(CommunityNightActivity feed, int position) {
        ListView list = feed.findViewById(R.id.community_listView);
        // Clicks the visible child at that position, passing the position as the id, so the
        // position must be on screen; returns the intent the feed started.
        list.performItemClick(list.getChildAt(position), position, position);
        return nextStarted(feed);
    }

    private static String say(ListView list, int position) {
        // Reads the adapter item rather than a row view, so off-screen positions work.
        return ((CommunityItem) list.getItemAtPosition(position)).getWanna_say();
    }

    private static String reply(ListView list, int position) {
        return ((ReplyItemModel) list.getItemAtPosition(position)).getReply_message();
    }
}
