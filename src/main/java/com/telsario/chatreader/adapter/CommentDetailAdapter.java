/*
 * Shows the replies to one parent comment, each with an optional nested thread of replies to that
 * reply. setData and addData wrap every ReplyComment in a CommentDetailData, which holds that
 * row's expand flag, loaded children and load state. When getView binds a row that is flagged for
 * reload and not already loading, it requests the first page of nested replies through
 * CommentReplyListRequest. On success it stores them and calls notifyDataSetChanged, and the
 * rebind draws them through showChildView. updataChildComment re-flags a row so the next bind
 * reloads it, and reply clicks go to OnChildItemClickListener with the top-level row position.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.bean.ReplyComment;
import com.telsario.chatreader.http.request.CommentReplyListRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommentDetailData> datalist;
    private OnChildItemClickListener childItemClickListener;

    /**
     * Only marks the row; the reload request is sent from getView during the rebind that
     * notifyDataSetChanged causes. position must be a valid index into datalist.
     */
    public void updataChildComment(int position) {
        (datalist.get(position)).updateChildData = true;
        notifyDataSetChanged();

    }

    /**
     * Sent as the first argument of every nested-reply request and passed to the listener when a
     * row's reply button is clicked.
     */
    private String parentCommentId;

    public CommentDetailAdapter(Context ctx, String parentCommentId) {
        this.mContext = ctx;
        this.parentCommentId = parentCommentId;
    }

    public void setCommentId(String commentId) {
        this.parentCommentId = commentId;
    }

    /**
     * Replaces every row with a fresh wrapper, so expand state and loaded children are dropped.
     * Each new wrapper starts with updateChildData true, so every row requests its nested replies
     * when it is first bound. Null empties the adapter and getCount becomes 0.
     */
    public void setData(List<ReplyComment> commentList) {
        if (commentList != null) {
            datalist = new ArrayList<CommentDetailData>();
            for (ReplyComment comm : commentList) {
                CommentDetailData cd = new CommentDetailData();
                cd.comment = comm;
                datalist.add(cd);
            }
        } else {
            datalist = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows and keeps the state of existing rows. The list is created if absent, so this
     * works after setData(null); a null argument only refreshes.
     */
    public void addData(List<ReplyComment> commentList) {
        if (datalist == null) {
            datalist = new ArrayList<CommentDetailData>();
        }

        if (commentList != null) {
            for (ReplyComment comm : commentList) {
                CommentDetailData cd = new CommentDetailData();
                cd.comment = comm;
                datalist.add(cd);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnReplyCommentClickListener {
        void click(int position, ReplyComment comment);
    }

    /**
     * parentPosition is the top-level row index. parentCommentId is the adapter's parentCommentId
     * for a row's reply button, but the top-level reply's own id for a click on a nested reply.
     */
    public interface OnChildItemClickListener {
        void onItemClick(int parentPosition, String parentCommentId, ReplyComment comment);
    }

    public void setOnChildItemClickListener(OnChildItemClickListener childItemClickListener) {
        this.childItemClickListener = childItemClickListener;
    }

    @Override
    public int getCount() {
        return datalist != null ? datalist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datalist != null ? datalist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        // A new row inflates its views and caches them in a ViewHolder. It attaches the show-all
        // listener once, and that listener reads the row index from tvShowAll's tag. The tag is
        // rewritten on every bind, so a recycled view toggles the item it currently shows.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.comment_detail_item1, null);
            vh = new ViewHolder();
            vh.ivHead = (ImageView) view.findViewById(R.id.ivCover);
            vh.ivType = (ImageView) view.findViewById(R.id.ivType);
            vh.tvComment = (TextView) view.findViewById(R.id.tvComment);
            vh.tvName = (TextView) view.findViewById(R.id.tvName);
            vh.tvTime = (TextView) view.findViewById(R.id.tvTime);
            vh.tvReading = (TextView) view.findViewById(R.id.tvReading);
            vh.tvReply = (TextView) view.findViewById(R.id.tvReply);
            vh.tvShowAll = (TextView) view.findViewById(R.id.tvShowAll);
            vh.llChilds = (LinearLayout) view.findViewById(R.id.llChilds);
            vh.llShowChild = (LinearLayout) view.findViewById(R.id.llChild);
            // Gives the tag an Integer so the listener's cast always succeeds; it is overwritten
            // just below on every bind.
            vh.tvShowAll.setTag(0);
            vh.tvShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    (datalist.get(position)).showAll = !(datalist.get(position)).showAll;
                    notifyDataSetChanged();
                }
            });
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        vh.tvShowAll.setTag(position);
        final CommentDetailData cdd = datalist.get(position);
        ImageTools.setHeadImage(vh.ivHead, cdd.comment.icon);
        // author is checked before owner, and owner before the level badge. Without any of them
        // the badge a recycled row showed is cleared.
        if("author".equals(cdd.comment.usertype)){
            vh.ivType.setImageResource(R.drawable.icon_author);
        }else if("owner".equals(cdd.comment.usertype)){
            vh.ivType.setImageResource(R.drawable.icon_official);
        }else if(cdd.comment.levelinfo!=null){
            vh.ivType.setImageResource(R.drawable.user_img_level);
            vh.ivType.setImageLevel(cdd.comment.levelinfo.getLevel());
        }else{
            vh.ivType.setImageDrawable(null);
        }
        vh.tvComment.setText(cdd.comment.message);
        vh.tvTime.setText(cdd.comment.addtime);
        // An empty nickname falls back to the fixed guest prefix followed by the userid.
        if (StringUtil.isEmpty(cdd.comment.nickname)) {
            vh.tvName.setText("游客" + cdd.comment.userid);
        } else {
            vh.tvName.setText(cdd.comment.nickname);
        }
        // A recycled row is cleared first, so a row still loading shows no stale children from
        // another item.
        vh.tvReading.setText("");
        vh.llChilds.removeAllViews();
        vh.llShowChild.setVisibility(View.GONE);
        // The isLoadingChild guard stops rebinds during a pending load from sending duplicate
        // requests. The callback writes to the captured cdd, not to the view, so it updates the
        // right item even if the row view was recycled meanwhile. On success updateChildData
        // becomes false, and the refresh takes the branch below. On failure only the loading flag
        // is cleared, so updateChildData stays true and the next bind sends the request again.
        if (cdd.updateChildData && !cdd.isLoadingChild) {
            //取数据
            cdd.isLoadingChild = true;

            CommentReplyListRequest cre = new CommentReplyListRequest();
            cre.getReplyComments(parentCommentId, cdd.comment.id, 1, 10, new CommentReplyListRequest.ReplyCommentsListener() {

                @Override
                public void onSuccess(int code, String message, int count, int page, List<ReplyComment> datas) {
                    cdd.childComments = datas;

                    cdd.updateChildData = false;
                    cdd.isLoadingChild = false;
                    cdd.childCount = count;
                    cdd.childPageIndex = page;
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String message) {
                    cdd.isLoadingChild = false;

                }


            });

        } else if (cdd.childCount > 0) {
            vh.llShowChild.setVisibility(View.VISIBLE);

            // Fewer than 3 replies fit in the two-item collapsed view, so no button is needed. For
            // example, count 5 with showAll false shows the button and two children, while count 2
            // shows both children without a button.
            if (cdd.childCount < 3) {
                vh.tvShowAll.setVisibility(View.GONE);
            } else {
                if (cdd.showAll) {
                    vh.tvShowAll.setVisibility(View.GONE);
                } else {
                    vh.tvShowAll.setVisibility(View.VISIBLE);
                }
            }
            showChildView(cdd.showAll, position, vh.llChilds, cdd.childComments);
        } else {
            vh.llShowChild.setVisibility(View.GONE);
        }

        // Rebound on every call so a recycled view reports its current position.
        vh.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childItemClickListener != null) {
                    childItemClickListener.onItemClick(position, parentCommentId, datalist.get(position).comment);

                }
            }
        });

        vh.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen for the user who wrote this reply.
                WriterDetailActivity.LauncherActivity(mContext, cdd.comment.userid);
            }
        });
        return view;
    }

    /**
     * Rebuilds a row's nested replies, capped at 2 unless isShowAll is true. Each child is one
     * TextView with three styled spans: name, reply text and time. For example, with nickname
     * "Ann", touserid "7", an empty tonickname, message "hi" and addtime "10:00", the name is
     * "Ann：", 4 characters, spanning [0,4). The reply text is the reply prefix, "@", the guest
     * prefix, "7", then "：hi", followed directly by the time span " 10:00".
     */
    private void showChildView(boolean isShowAll, final int position, LinearLayout llChild, final List<ReplyComment> list) {
        llChild.removeAllViews();
        if (list != null && list.size() > 0) {
            int len = list.size();
            if (len > 2 && !isShowAll) {
                len = 2;
            }
            LayoutInflater inflater = LayoutInflater.from(mContext);
            LinearLayout.LayoutParams init = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            for (int i = 0; i < len; i++) {
                View view = inflater.inflate(R.layout.comment_detail_item2, null);
                TextView tvName = (TextView) view.findViewById(R.id.tvUserName);
                // The separate user-name view gets the raw nickname, even when it is empty.
                tvName.setText(list.get(i).nickname);

                // When userid is empty this default is kept: the guest prefix, the empty userid
                // and the colon.
                String name = "游客" + list.get(i).userid + "：";
                if (!StringUtil.isEmpty(list.get(i).userid)) {
                    if (StringUtil.isEmpty(list.get(i).nickname)) {
                        name = "游客" + list.get(i).userid;
                    } else {
                        name = list.get(i).nickname;
                    }
                    name += "：";
                }

                String commentTo = "";
                if (!StringUtil.isEmpty(list.get(i).touserid)) {
                    commentTo
                            = "回复@"
                            + (StringUtil.isEmpty(list.get(i).tonickname) ? "游客" + list.get(i).touserid : list.get(i).tonickname);
                }
                // Without a touserid the reply text is just the colon and the message.
                commentTo = commentTo + "：" + list.get(i).message;

                String time = " " + list.get(i).addtime;
                SpannableString comment = new SpannableString(name + commentTo + time);
                comment.setSpan(new TextAppearanceSpan(mContext, R.style.styleName), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                comment.setSpan(new TextAppearanceSpan(mContext, R.style.styleComment), name.length(), name.length() + commentTo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                comment.setSpan(new TextAppearanceSpan(mContext, R.style.styleTime), name.length() + commentTo.length(), name.length() + commentTo.length() + time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvConent = (TextView) view.findViewById(R.id.tvConent);
                tvConent.setText(comment, TextView.BufferType.SPANNABLE);

                // A final copy of i lets the click listener reach this child's item.
                final int index = i;
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childItemClickListener != null) {
                            // The top-level reply's own id is passed as the parent here, so a
                            // reply goes into that nested thread.
                            childItemClickListener.onItemClick(position, datalist.get(position).comment.id, list.get(index));

                        }
                    }
                });

                llChild.addView(view);

            }

        }
    }

    class ViewHolder {
        ImageView ivHead;
        ImageView ivType;
        TextView tvName;
        TextView tvTime;
        TextView tvReading;
        TextView tvReply;
        TextView tvComment;
        LinearLayout llChilds;
        LinearLayout llShowChild;
        TextView tvShowAll;
    }

    class ChildViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvComment;
    }


    /**
     * Per-row state that lives as long as setData does not replace it. updateChildData true means
     * nested replies must be fetched, and childCount -1 means nothing has been loaded yet.
     * isLoadingChild marks a request in flight, and childPageIndex keeps the page the server
     * returned.
     */
    class CommentDetailData {
        ReplyComment comment;
        boolean showAll;
        boolean updateChildData = true;
        List<ReplyComment> childComments;
        int childPageIndex;
        int ChildPageCount;
        int childCount = -1;
        boolean isLoadingChild;
    }
}
