/*
 * Lists a book's comments, one row per Comment. A row shows a props message when props_count is
 * positive and plain text otherwise, along with counts, a like icon and a badge picked from user
 * type, the book author id or the user's level. Clicking the like area posts a praise request and,
 * on success, raises the stored count and updates the row's count and icon. Clicking the comment
 * area opens CommentDetailActivity for that Comment. update swaps the list in, and setAuthorId
 * decides which commenter gets the author badge.
 */
package com.telsario.chatreader.adapter;

import com.telsario.chatreader.http.HttpComm;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.CommentDetailActivity;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.http.request.PraiseRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.HorizontalListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private List<Comment> mList = new ArrayList<Comment>();
    private LayoutInflater inflater;
    private Context cxt;
    /**
     * Starts empty so the equals check in getView never runs on null; setAuthorId ignores null for
     * the same reason.
     */
    private String bookAuthorId = "";

    public CommentListAdapter(Context context) {
        cxt = context;
        inflater = LayoutInflater.from(cxt);
    }

    public void setAuthorId(String authorId) {
        // 判断authorId是否不为空
        if (authorId != null) {
            this.bookAuthorId = authorId;
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mList != null && mList.size() > 0) {
            count = mList.size();
        }
        return count;
    }

    @Override
    public Comment getItem(int position) {
        // Returns null when the list is empty, but getView only runs for positions below getCount,
        // so it gets a real item there.
        return mList != null && mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_comment_item, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
            holder.ivGood = (ImageView) convertView.findViewById(R.id.ivGood);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tvPromise);
            holder.tvPraiseMsg = (TextView) convertView.findViewById(R.id.tvPromiseMsg);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tvPraiseNum);
            holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
            holder.tvRecentRead = (TextView) convertView.findViewById(R.id.tvRecentRead);
            holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
            holder.llPraise = (LinearLayout) convertView.findViewById(R.id.llPraise);
            holder.llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
            holder.hlvCommentImg = (HorizontalListView) convertView.findViewById(R.id.hlvCommentImg);
            holder.ivSupter = (ImageView) convertView.findViewById(R.id.ivSuper);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Comment data = getItem(position);

        // A blank nickname shows the fixed guest label.
        holder.tvName.setText(StringUtil.isNotBlank(data.getNickname()) ? data.getNickname() : "游客");

        // For a props comment the resource format string gets the author, the props count and the
        // props name, and the result is rendered as HTML. The message text goes into a separate
        // view. Both branches set all three visibilities, because a recycled row may come from the
        // other branch.
        if (data.getProps_count() > 0) {
            holder.tvPraise.setVisibility(View.VISIBLE);
            holder.tvPraiseMsg.setVisibility(View.VISIBLE);
            holder.tvComment.setVisibility(View.GONE);
            String msg = cxt.getResources().getString(R.string.promise_toast);
            msg = String.format(msg, data.getAuthor(), data.getProps_count(), data.getProps_name());
            holder.tvPraise.setText(Html.fromHtml(msg));
            holder.tvPraiseMsg.setText(data.getMessage());
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(data.getMessage());
            holder.tvPraise.setVisibility(View.GONE);
            holder.tvPraiseMsg.setVisibility(View.GONE);
        }

        holder.tvPraiseNum.setText(String.valueOf(data.getGoodCount()));
        holder.tvCommentNum.setText(String.valueOf(data.getReplyCount()));
        holder.tvRecentRead.setText(data.getRecentRead());
        holder.tvCommentTime.setText(data.getAddtime());

        // The active like icon shows only when good_status is exactly "yes".
        if (StringUtil.isNotBlank(data.getGood_status()) && "yes".equals(data.getGood_status())) {
            holder.ivGood.setImageResource(R.drawable.goodact);
        } else {
            holder.ivGood.setImageResource(R.drawable.good);
        }
        // Hidden by default; only the author branch below shows it.
        holder.ivSupter.setVisibility(View.GONE);
        // recycled rows may have hidden the level icon
        holder.ivLevel.setVisibility(View.VISIBLE);
        // The order of checks decides the badge. An "owner" usertype wins even when the userid
        // matches the book author, so that user gets the official badge and no ivSupter. Level
        // users get the level drawable, and the level number selects its image level.
        if ("owner".equals(data.getUsertype())) {
            holder.ivLevel.setImageResource(R.drawable.icon_official);
        } else if (bookAuthorId.equals(data.getUserid())) {
            holder.ivLevel.setImageResource(R.drawable.icon_author);
            holder.ivSupter.setVisibility(View.VISIBLE);
        } else if ((data.getLevelinfo() != null)) {
            holder.ivLevel.setImageResource(R.drawable.user_img_level);
            holder.ivLevel.setImageLevel(data.getLevelinfo().getLevel());
        } else {
            holder.ivLevel.setVisibility(View.GONE);
        }
        // Fresh listeners each bind tie the clicks to this row's views and Comment.
        holder.llPraise.setOnClickListener(new PraiseOnClickListener(holder.tvPraiseNum, holder.ivGood, data));

        holder.llComment.setOnClickListener(new CommentOnClickListener(data));

        ImageTools.setHeadImage(holder.ivHead, data.getIcon());

        return convertView;
    }

    /**
     * Null leaves the current rows unchanged. The adapter then holds the caller's list object
     * itself, not a copy, so the same list given again is not cleared.
     */
    public void update(List<Comment> list) {
        if (list != null) {
            if (mList != list) {
                mList.clear();
            }
            mList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Posts the current username and the comment id to the praise URL. On success it increments
     * the Comment's goodCount in memory and writes the new count and the active icon into the
     * views passed in. On failure it shows the server's status message as a toast.
     */
    private void praise(final TextView tvPraise, final ImageView ivGood, final Comment data) {
        RequestParams params = new RequestParams();
        params.put("UN", ChatReaderApplication.userInfo.username);
        params.put("CommentId", data.getId());

        PraiseRequest
                .getInstance()
                .post(HttpComm.PRAISE_URL, params, new PraiseRequest.PraiseListener() {
                    @Override
                    public void success(int statusCode, String statusMsg) {
                        data.setGoodCount(data.getGoodCount() + 1);
                        tvPraise.setText(String.valueOf(data.getGoodCount()));
                        ivGood.setImageResource(R.drawable.goodact);
                    }

                    @Override
                    public void fail(int statusCode, String statusMsg) {
                        ToolUtil.Toast(cxt, statusMsg);
                    }

                });
    }

    class ViewHolder {
        ImageView ivHead;
        ImageView ivLevel;
        ImageView ivGood;
        TextView tvName;
        TextView tvPraise;
        TextView tvPraiseMsg;
        TextView tvComment;
        TextView tvPraiseNum;
        TextView tvCommentNum;
        TextView tvRecentRead;
        TextView tvCommentTime;
        LinearLayout llPraise;
        LinearLayout llComment;
        // 头像下方推荐标识
        ImageView ivSupter;
        HorizontalListView hlvCommentImg;
    }

    /**
     * 点赞
     */
    private class PraiseOnClickListener implements View.OnClickListener {
        private TextView mparise;
        private ImageView mgood;
        private Comment mdata;


        public PraiseOnClickListener(TextView tvPraise, ImageView ivGood, Comment data) {
            mparise = tvPraise;
            mgood = ivGood;
            mdata = data;
        }

        @Override
        public void onClick(View arg0) {
            praise(mparise, mgood, mdata);
        }
    }

    private class CommentOnClickListener implements View.OnClickListener {

        private Comment mdata;

        public CommentOnClickListener(Comment data) {
            mdata = data;
        }

        @Override
        public void onClick(View v) {
            // Opens the detail screen for the Comment captured at bind time.
            CommentDetailActivity.launchActivity(cxt, mdata);
        }

    }
}
