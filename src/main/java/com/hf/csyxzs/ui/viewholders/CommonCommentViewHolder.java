/*
 * Fills one RecyclerView row from a Comment: author nick and avatar, rating, text, "yyyy-MM-dd
 * HH:mm" time with phone model, a like button, a reply count, an image grid and, when enabled, a
 * list of replies. bind stores the comment in a field that the inner ImageAdapter and ReplyAdapter
 * read when they render, so they follow whichever comment the holder shows now. A like tap raises
 * the count at once, marks the id in a static map shared by every holder, sends the request and
 * undoes both if the server fails. On success it posts DigCommentEvent on EventBus. showReplies
 * must be set before bind to take effect, while the activity from setActivity is read only when a
 * reply is tapped.
 */
package com.hf.csyxzs.ui.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.bean.CommentImage;
import com.hf.csyxzs.bean.CommentReply;
import com.hf.csyxzs.common.ActImageGallery;
import com.hf.csyxzs.event.DigCommentEvent;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.activities.app.ActAppDetail;
import com.hf.csyxzs.ui.activities.comment.ActCommentDetail_;
import com.hf.csyxzs.ui.widgets.GridViewForScrollView;
import com.hf.csyxzs.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class CommonCommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * One formatter shared by every holder; bind uses it for the creation time in the subtitle.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Static map from comment id to liked. It outlives holder recycling, so a rebound row can
     * restore the selected state. A failed request puts false back for that id.
     */
    private static SparseBooleanArray digLogs = new SparseBooleanArray();
    private final TextView btnAll;
    /**
     * Read only inside bind, so a change applies from the next bind on.
     */
    private boolean showReplies = true;
    private final Context context;
    private final GridViewForScrollView gvImages;
    private final ListView lvReply;
    private final ImageView iv;
    private final RatingBar rb;
    private final TextView name;
    private final TextView subTitle;
    private final TextView content;
    private final Button btnDig;
    private final Button btnReply;
    private final ViewGroup llReply;
    private Comment comment;
    /**
     * Screen width minus 90dp, fixed at construction; the grid's cell widths and the single-image
     * size limits are derived from it.
     */
    private float maxWidth;
    /**
     * Created lazily on the first bind and reused afterwards, since it reads the holder's current
     * comment rather than holding its own.
     */
    private ImageAdapter adapter;
    /**
     * Stays null unless setActivity is called; the reply taps then do nothing.
     */
    private ActAppDetail activity;

    public CommonCommentViewHolder(View itemView) {
        super(itemView);
        btnAll = (TextView) itemView.findViewById(R.id.btn_all);
        maxWidth = DimenProvider.getInstance().getScreenSize()[0] - DisplayUtils.dip2px(itemView.getContext(), 90);
        context = itemView.getContext();
        gvImages = (GridViewForScrollView) itemView.findViewById(R.id.gv_images);
        lvReply = (ListView) itemView.findViewById(R.id.lv_reply);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        rb = (RatingBar) itemView.findViewById(R.id.rb);
        name = (TextView) itemView.findViewById(R.id.tv_name);
        subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
        content = (TextView) itemView.findViewById(R.id.tv_content);
        btnDig = (Button) itemView.findViewById(R.id.btn_dig_up);
        btnReply = (Button) itemView.findViewById(R.id.btn_reply);
        llReply = (ViewGroup) itemView.findViewById(R.id.ll_reply);
    }

    public static CommonCommentViewHolder create(Context context, ViewGroup parent) {
        return new CommonCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.include_common_comment_row, parent, false));
    }

    public void showReplies(boolean show) {
        this.showReplies = show;
    }

    /**
     * Example: 0 or below gives "0", 999 gives "999", 1000 gives "1K", 1500 gives "1.5K", 1234
     * gives "1.23K" because the pattern keeps at most two decimals.
     */
    public static CharSequence formatNumbersToK(int likes) {
        String s;
        if (likes <= 0) {
            s = "0";
        } else if (likes < 1000) {
            s = likes + "";
        } else {
            float v = likes / 1000f;
            DecimalFormat format = new DecimalFormat("0.##");
            s = format.format(v) + "K";
        }
        return s;
    }

    public void bind(Comment comment, int position, int total) {
        // Kept so the image adapter renders this comment's images and so the like callbacks can
        // tell whether the row still shows this comment.
        this.comment = comment;
        name.setText(comment.getUser().getNick());
        content.setText(comment.getContent());
        rb.setRating(comment.getRate());
        btnDig.setText(formatNumbersToK(comment.getLikes()));
        btnReply.setText(comment.getReplyCount() + "");
        subTitle.setText(format.format(comment.getCreated()) + " " + comment.getPhoneModel());
        DisplayImageHelper.displayImage(comment.getUser().getAvatarThumbUrl(),
                iv, DisplayImageHelper.avatarList());
        // Set again on every bind so the lambda captures the current comment. A tap when logged
        // out opens login and shows a toast; a tap on an id already marked in digLogs does
        // nothing.
        btnDig.setOnClickListener((v) -> {
            if (!DataProvider.getInstance().isLogin()) {
                ActLogin_.intent(context).start();
                Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
            } else if (!digLogs.get(comment.getId(), false)) {
                // The id is marked before the request goes out, so further taps during the request
                // are ignored. The count shown rises before any reply arrives.
                digLogs.put(comment.getId(), true);
                comment.setLikes(comment.getLikes() + 1);
                btnDig.setText(formatNumbersToK(comment.getLikes()));
                btnDig.setSelected(true);
                // Results are observed on the main thread because both callbacks show toasts and
                // change the button.
                ApiClient.getInstance().getService().digComment(comment.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ApiPostResponse response) -> {
                                    if (response.isSuccess()) {
                                        EventBus.getDefault().post(new DigCommentEvent(comment));
                                    } else {
                                        Toast.makeText(context, "操作失败：" + response.getError(), Toast.LENGTH_SHORT).show();
                                        // On a failed response this undoes exactly what the tap
                                        // did: the id mark, the count, and the label and the
                                        // selected state while the row still shows this comment.
                                        digLogs.put(comment.getId(), false);
                                        comment.setLikes(comment.getLikes() - 1);
                                        // By the time the reply arrives, the holder may have been
                                        // rebound to another comment. The button is reset only if
                                        // the field is still this same object; the model and map
                                        // are always rolled back.
                                        if (CommonCommentViewHolder.this.comment == comment) {
                                            btnDig.setText(formatNumbersToK(comment.getLikes()));
                                            btnDig.setSelected(false);
                                        }
                                    }
                                },
                                (e) -> {
                                    e.printStackTrace();
                                    Toast.makeText(context, "网络不给力哦！", Toast.LENGTH_SHORT).show();
                                    // A network error gets the same rollback as a failed response.
                                    digLogs.put(comment.getId(), false);
                                    comment.setLikes(comment.getLikes() - 1);
                                    if (CommonCommentViewHolder.this.comment == comment) {
                                        btnDig.setText(formatNumbersToK(comment.getLikes()));
                                        btnDig.setSelected(false);
                                    }
                                });
            }
        });
        // The listener sets the selected state only on a tap, so each bind restores it from the
        // shared map.
        btnDig.setSelected(digLogs.get(comment.getId(), false));
        if (adapter == null) {
            adapter = new ImageAdapter();
        }
        int imageCount = comment.getImages().size();
        if (imageCount == 0) {
            gvImages.setVisibility(View.GONE);
        } else {
            gvImages.setVisibility(View.VISIBLE);
            // Columns by image count: 1, 2 and 3 images get that many columns, 4 images get a 2 by
            // 2 grid, and five or more get 3.
            if (imageCount <= 3) {
                gvImages.setNumColumns(imageCount);
            } else {
                gvImages.setNumColumns(imageCount == 4 ? 2 : 3);
            }
            // The same cell width that ImageAdapter gives square cells. For example, with maxWidth
            // 990px at density 3 this is 330 − 30 = 300px.
            int gridItemWidth = (int) (maxWidth / 3) - DisplayUtils.dip2px(context, 10);
            // It stays wrap-content for one image and for more than four, where the grid sizes
            // itself.
            int gvWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (imageCount == 2 || imageCount == 4) {
                // columns 2
                gvWidth = gridItemWidth * 2 + DisplayUtils.dip2px(context, 5);
            } else if (imageCount == 3) {
                gvWidth = gridItemWidth * 3 + DisplayUtils.dip2px(context, 10);
            }
            // Changes the width on the params the grid got from inflation; a re-bind overwrites
            // the width set for the earlier comment.
            gvImages.getLayoutParams().width = gvWidth;
        }
        // Set on every bind, even when the grid is hidden, so the grid reloads from the newly
        // bound comment.
        gvImages.setAdapter(adapter);
        if (showReplies) {
            if (comment.getReplyList().size() == 0) {
                llReply.setVisibility(View.GONE);
            } else {
                llReply.setVisibility(View.VISIBLE);
                // A new adapter each bind wraps the current reply list, which must not be null
                // since size() is called on it first.
                lvReply.setAdapter(new ReplyAdapter(comment.getReplyList()));
            }
            btnReply.setOnClickListener((v) -> {
                if (activity != null) {
                    activity.showKeyboard(comment);
                }
            });
            // The "all" button appears only when the total reply count is above 6, however many
            // replies the list itself holds.
            if (comment.getReplyCount() > 6) {
                btnAll.setVisibility(View.VISIBLE);
            } else {
                btnAll.setVisibility(View.GONE);
            }
            btnAll.setOnClickListener((v) -> ActCommentDetail_.intent(context).comment(comment).start());
            itemView.setOnClickListener((v) -> ActCommentDetail_.intent(context).comment(comment).start());
        } else {
            // Clears the listeners so a recycled holder that was bound earlier with replies shown
            // no longer opens the detail screen or the keyboard.
            llReply.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            btnAll.setOnClickListener(null);
            btnReply.setOnClickListener(null);
        }
    }

    public void setActivity(ActAppDetail activity) {
        this.activity = activity;
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Gives 0 before the first bind, when no comment is set yet.
            return comment == null ? 0 : comment.getImages().size();
        }

        @Override
        public Object getItem(int position) {
            return comment.getImages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentImage image = comment.getImages().get(position);
            // convertView is ignored: each cell is a new ImageView with its own click listener.
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int imageWidth = (int) (maxWidth / 3) - DisplayUtils.dip2px(context, 10);
            // A lone image is sized by its aspect ratio, between one cell width and 60% of
            // maxWidth; several images get square cells.
            if (getCount() == 1) {
                int[] wh = getImageSize(image.getPicWidth(), image.getPicHeight(), imageWidth, (int) (maxWidth * .6));
                setLayoutParams(iv, wh[0], wh[1]);
            } else {
                setLayoutParams(iv, imageWidth, imageWidth);
            }
            // Every original URL goes to the gallery, with the tapped index as the start position.
            final ArrayList<String> list = new ArrayList<>();
            for (CommentImage commentImage : comment.getImages()) {
                list.add(commentImage.getOriginUrl());
            }
            DisplayImageHelper.displayImage(image.getThumbUrl(), iv,
                    DisplayImageHelper.setLoadingResource(R.drawable.load_comment));
            iv.setOnClickListener((v) -> {
                Intent intent = new Intent(context, ActImageGallery.class);
                intent.putExtra("images", list);
                intent.putExtra("position", position);
                context.startActivity(intent);
            });
            return iv;
        }
    }

    private class ReplyHolder {
        TextView title;
    }

    class ReplyAdapter extends BaseAdapter {

        private final List<CommentReply> replyList;

        public ReplyAdapter(List<CommentReply> replyList) {
            this.replyList = replyList;
        }

        @Override
        public int getCount() {
            return replyList == null ? 0 : replyList.size();
        }

        @Override
        public Object getItem(int position) {
            return replyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.holder_comment_reply, parent, false);
                holder = new ReplyHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ReplyHolder) convertView.getTag();
            }
            final CommentReply reply = replyList.get(position);

            // A reply with no user is shown under a fixed anonymous label instead of a nick.
            String nick = reply.getUser() == null ? "匿名" : reply.getUser().getNick();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(nick);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue)),
                    0, nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (reply.getReplyUser() != null) {
                String replyNick = reply.getReplyUser().getNick();
                sb.append(" 回复" + replyNick);
                // The offset skips the nick, the space and the two-character reply word. For nick
                // "ab" and reply nick "cd" the text is "ab 回复cd", so the color span covers indices
                // 5 to 7, exactly "cd".
                int start = nick.length() + 1 + 2;
                int end = start + replyNick.length();
                sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue)),
                        start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // A full-width colon separates the names from the reply text.
            sb.append("：" + reply.getContent());
            holder.title.setText(sb);
            // Tapping a reply asks the activity to open the keyboard aimed at that reply, not at
            // the comment.
            holder.title.setOnClickListener((v) -> {
                if (activity != null) {
                    activity.showKeyboard(reply);
                }
            });
            return convertView;
        }


    }

    /**
     * Landscape or square images get their width clamped into [minWidth, maxWidth]; portrait
     * images always take minWidth. The height follows the ratio in integer math and is capped at
     * 130dp, which can distort the ratio. Example: 800×600 with limits 300 and 594 gives width 594
     * and height 594·600/800 = 445, cut to 390 at density 3.
     */
    private int[] getImageSize(int originWidth, int originHeight, int minWidth, int maxWidth) {
        int[] wh = new int[2];
        if (originWidth >= originHeight) {
            // 宽就是最大尺寸
            if (originWidth <= minWidth) {
                // 图片宽度太小
                wh[0] = minWidth;
            } else if (originWidth >= maxWidth) {
                // 图片宽度太大
                wh[0] = maxWidth;
            } else {
                wh[0] = originWidth;
            }
        } else {
            // 高大小是最大尺寸
            wh[0] = minWidth;
        }
        // The maxWidth parameter here hides the field of the same name; it comes in as 60% of that
        // field.
        wh[1] = wh[0] * originHeight / originWidth;
        if (wh[1] > DisplayUtils.dip2px(context, 130)) {
            wh[1] = DisplayUtils.dip2px(context, 130);
        }
        return wh;
    }

    /**
     * A fresh ImageView has no params, so AbsListView.LayoutParams, the kind a GridView child
     * uses, are created; otherwise the existing params are changed in place.
     */
    private void setLayoutParams(ImageView iv, int width, int height) {
        if (iv.getLayoutParams() == null) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
            iv.setLayoutParams(lp);
        } else {
            iv.getLayoutParams().width = width;
            iv.getLayoutParams().height = height;
        }
    }

}
