/*
 * Shows comments in a RecyclerView, with a trailing null entry that stands for a loading row. Each
 * non-null comment picks one of two layouts from its replyYn flag. A null entry gets a progress
 * holder, and a footer built from an empty layout follows. addComments removes the old null entry,
 * appends the new batch, adds the null back once the list holds at least pageSize items,
 * refreshes, and then messages the optional handler. Clicks on a row, its avatar or its text area
 * all go through one internal listener, with the row position stored under tag key -1.
 */
package com.norremex.android.list.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter2.ProgressHolder;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.CommetsInfo;

import java.util.ArrayList;

/**
 * 댓글 리스트 Adapter
 */
public class CommentAdapter extends HeaderRecyclerViewAdapter {

    private final String tag = "CommentRecylerViewAdapter";
    private Context context = null;
    private ArrayList<CommetsInfo> comments = new ArrayList<>();
    private View.OnClickListener itemClickListener = null;
    private Handler handler = null;
    /**
     * This is compared against the size of the whole list, not the latest batch. Once 20 or more
     * comments are held, every call that adds comments appends the null loading entry again.
     */
    private final int pageSize = 20;

    /**
     * Reads itemClickListener at click time, so a listener set after binding still gets clicks. If
     * none is set, clicks are dropped.
     */
    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };


    /**
     * 생성자
     */
    public CommentAdapter(Context context, ArrayList<CommetsInfo> comments) {
        this.context = context;
        this.comments = comments;
    }


    /**
     * 댓글 리스트 추가
     */
    public void addComments(ArrayList<CommetsInfo> comments) {

        // Removes the trailing null loading entry before appending, so the list holds at most one
        // null and it stays last.
        if (this.comments != null && !this.comments.isEmpty()) {
            int idx = this.comments.size() - 1;
            if (this.comments.get(idx) == null) {
                this.comments.remove(idx);
            }
        }

        if (comments != null && !comments.isEmpty()) {
            if (!comments.isEmpty()) {
                for (int i = 0; i < comments.size(); i++) {
                    this.comments.add(comments.get(i));
                }

                // Example: 15 held plus 10 new gives 25, which is at least 20. A null is added,
                // the list ends with 26 entries, and the last one shows as a progress row.
                if (this.comments.size() >= pageSize) {
                    this.comments.add(null);
                }

                notifyDataSetChanged();
            }

            // The handler gets a message with what set to -300 after every call, whether or not
            // any comments were added.
            if (handler != null) {
                handler.sendEmptyMessage(-300);
            }
        } else {
            // An empty or null batch leaves the loading entry removed, so the progress row goes
            // away and the list ends on real comments.
            notifyDataSetChanged();

            if (handler != null) {
                handler.sendEmptyMessage(-300);
            }
        }
    }

    public ArrayList<CommetsInfo> getComments() {
        return comments;
    }

    /**
     * Set Item Click Listener
     */
    public void setOnItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    /**
     * setHandler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Type 0 is a reply (replyYn "Y") and type 1 is any other comment. Every other type, which
        // is 2 for the null entry, gets the progress layout and a ProgressHolder instead of a
        // comment holder.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_detail_comment_type2_layout, parent, false);
        } else if (1 == viewType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_detail_comment_type1_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
            return new ProgressHolder(v);
        }

        return new DetailViewHolders.CommentViewHolder(v);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Floating Progress Bar
        if (this.comments.get(position) != null) {
            // A non-null entry has type 0 or 1, so its holder was created as a CommentViewHolder
            // and the cast holds.
            DetailViewHolders.CommentViewHolder commentVideoHolder = (DetailViewHolders.CommentViewHolder) holder;
            if (commentVideoHolder != null && comments != null && !comments.isEmpty()) {
                CommetsInfo comments = this.comments.get(position);

                if (comments != null) {
                    // 댓글 사용자 이미지
                    if (comments.user != null && comments.user.thumbnails != null && !comments.user.thumbnails.isEmpty()) {
                        PublicFunction.loadImage(commentVideoHolder.userImage, comments.user.thumbnails.get(0).attachUrl);
                    } else {
                        // An empty URI clears any avatar left over from the comment this recycled
                        // holder showed before.
                        commentVideoHolder.userImage.setImageURI(Uri.parse(""));
                    }

                    // 댓글 사용자 이름
                    commentVideoHolder.userNameText.setText(comments.userName);

                    // 댓글 내용
                    commentVideoHolder.commentText.setText(comments.comment);

                    // 댓글 시간 Display
                    commentVideoHolder.timeText.setText(comments.createdDateDisplay);

                    // 전체 클릭 설정
                    commentVideoHolder.itemView.setOnClickListener(internalClickListener);
                    // Stores the content position under key -1 so the shared click handler can
                    // read which comment was tapped with getTag(-1). The same key is set on all
                    // three clickable views.
                    commentVideoHolder.itemView.setTag(-1, position);

                    // 사용자 이미지 클릭 설정
                    commentVideoHolder.userImage.setOnClickListener(internalClickListener);
                    commentVideoHolder.userImage.setTag(-1, position);

                    // 댓글 영역 클릭 설정
                    commentVideoHolder.commentLayout.setOnClickListener(internalClickListener);
                    commentVideoHolder.commentLayout.setTag(-1, position);
                }

            }
        } else {
            // A null entry has type 2, which createContentViewHolder gave a ProgressHolder.
            ProgressHolder progressHolder = (ProgressHolder) holder;
            progressHolder.progressBar.setIndeterminate(false);
        }
    }

    @Override
    public int getContentCount() {
        return (comments != null) ? comments.size() : 0;
    }

    @Override
    public int getContentItemType(int position) {
        // A null entry maps to 2 for the progress row. Otherwise replyYn matching "Y" exactly,
        // case-sensitive, gives 0, and any other value gives 1.
        return ((comments.get(position) == null) ? 2 : ("Y".contentEquals(comments.get(position).replyYn) ? 0 : 1));
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.video_detail_info_header_layout, parent, false);
        return new DetailViewHolders.VideoInfoHeaderViewHolder(v);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {

        // The footer reuses CommentViewHolder over an empty layout. Its ids may be missing there,
        // which leaves its fields null, and bindFooterViewHolder fills nothing.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        return new DetailViewHolders.CommentViewHolder(v);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
