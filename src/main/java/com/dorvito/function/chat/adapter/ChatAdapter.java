/*
 * Binds chat messages into an Android ListView, choosing one of 37 view types from each item's
 * direction and numeric message kind and filling that row with text, pictures, voice clips, file
 * transfers, call records or media cards. getItemViewType maps an item to a type id, getView
 * inflates a row or reuses one through its ViewHolder or HappyHolder tag and then fills it, and
 * setHeadAndTime, handlerOneImage, getVoiceFile and playSound do shared parts of that filling.
 * refreshList or addToArray must run for the items so that the per-position tables for time-stamp,
 * failure-icon and voice-animation visibility line up with adapter positions. User actions go out
 * through the CallBack interface, and touch listeners store the last raw touch point for
 * long-press menus. One MediaPlayer and the viewHolder field are shared by all rows, so voice
 * binding and download callbacks work on whichever holder was last assigned or restored.
 */
package com.dorvito.function.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.PlateItem;
import com.dorvito.basic.dao.BasicConfigDAO;
import com.dorvito.basic.model.BasicConfig;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.expression.ExpressionUtil;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.SendFileItem;
import com.dorvito.function.chat.model.SendFileState;
import com.dorvito.function.filechooser.FileSizeUtils;
import com.dorvito.function.filechooser.FileSizeUtils.FileSizeDivider;
import com.dorvito.function.photos.CustomImageView;
import com.dorvito.function.photos.GalleryBrowserActivity;
import com.dorvito.function.photos.NineGridlayout;
import com.dorvito.function.photos.ScreenTools;
import com.dorvito.function.player.MediaInfo;
import com.dorvito.function.player.MediaType;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Gallery;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.DateUtil;
import com.dorvito.util.ImageLoadListener;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.MediaUtils;
import com.dorvito.util.StringUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.XUtilsProgressCallback;
import com.dorvito.view.LoopView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * ArrayAdapter of ChatItem whose rows are built by hand in getView, which is why the layout
 * resource passed to the superclass is 0. Besides the item list it keeps several tables keyed by
 * adapter position; refreshList or addToArray must fill them before those positions are drawn, or
 * the stored visibilities are simply not applied.
 */
public class ChatAdapter extends ArrayAdapter<ChatItem> {

    /**
     * Single player shared by all voice rows: playSound resets and prepares it for each voice row
     * it binds so it can read the clip length, so binding any voice row replaces whatever source
     * the player held before. It is public, so code outside the adapter can use the same instance.
     */
    public MediaPlayer mp = new MediaPlayer();

    /**
     * Frames of the outgoing voice icon; getVoiceFile uses only index 0, as the idle image for
     * rows whose inOrOut is not 1.
     */
    private static int[] resTo = { R.drawable.voiceto0, R.drawable.voiceto1,
            R.drawable.voiceto2, R.drawable.voiceto3 };
    /**
     * Incoming counterpart of resTo; index 0 is the idle voice icon for rows with inOrOut == 1.
     */
    private static int[] resFrom = { R.drawable.voicefrom0,
            R.drawable.voicefrom1, R.drawable.voicefrom2, R.drawable.voicefrom3 };
    private int mPosition = 0;

    /**
     * Receiver of the clicks and long presses the rows raise; the positions it gets are adapter
     * positions captured when the row was last bound.
     */
    private CallBack mCallBack;
    private Context cxt;
    /**
     * Avatar path of the logged-in user, read in the constructor and in updataHead; setHeadAndTime
     * also overwrites it with the private or room avatar of each outgoing row it binds.
     */
    private String head;

    /**
     * Per-position View visibility constant for the time stamp, written by refreshList and
     * addToArray and applied in setHeadAndTime; a position without an entry keeps whatever time
     * visibility the reused row had.
     */
    private SparseIntArray mArrayTime;
    /**
     * Per-position View visibility constant for the failure icon of outgoing rows, derived from
     * message_id and service connectivity when the items are loaded.
     */
    private SparseIntArray mArrayFail;
    /**
     * True for the voice row whose playback animation should run; the click handler in playSound
     * clears the other entries through restArrayAnim before setting one, so at most one row is
     * marked after a tap.
     */
    private SparseBooleanArray mArrayAnim;
    /**
     * Per-position flag read by image-and-text rows: a true entry makes getView show a
     * deleted-photo notice in place of the pictures. refreshList clears it together with the other
     * tables.
     */
    private HashMap<Integer, Boolean> mArrayImgFailed;
    /**
     * Last load outcome per chat image uri, true for loaded and false for failed.
     */
    private HashMap<String, Boolean> mImgLoadResult = new HashMap<String, Boolean>();
    /**
     * Animation drawable most recently started by getVoiceFile for an animating voice row.
     */
    private AnimationDrawable anim;

    /**
     * Reads the current user's avatar once and creates empty tables; the items and their table
     * entries arrive later through refreshList or addToArray.
     */
    public ChatAdapter(Context context, CallBack mCallBack) {
        super(context, 0);
        cxt = context;
        head = UserDAO.getInstance().getAvatar(DorvitoService.USER_NAME);
        mArrayTime = new SparseIntArray();
        mArrayFail = new SparseIntArray();
        mArrayAnim = new SparseBooleanArray();
        mArrayImgFailed = new HashMap<Integer, Boolean>();
        this.mCallBack = mCallBack;
    }

    /**
     * View type ids returned by getItemViewType; within each pair the incoming kind is even and
     * the outgoing kind odd, and the retract notice 36 serves both directions, so 37 ids are in
     * use.
     */
    public interface MsgType {
        // left:0,right:1,type:*

        int MSG_RETRACT = 36;

        int MSG_LEFT_TEXT = 0;
        int MSG_RIGHT_TEXT = 1;

        int MSG_LEFT_SHARE = 2;
        int MSG_RIGHT_SHARE = 3;

        int MSG_LEFT_HAPPY = 4;
        int MSG_RIGHT_HAPPY = 5;

        int MSG_LEFT_IMG = 6;
        int MSG_RIGHT_IMG = 7;

        int MSG_LEFT_VOICE = 8;
        int MSG_RIGHT_VOICE = 9;

        int MSG_LEFT_NULL = 10;
        int MSG_RIGHT_NULL = 11;

        int MSG_LEFT_IMG_TEXT = 12;
        int MSG_RIGHT_IMG_TEXT = 13;

        int MSG_LEFT_SPORT = 14;
        int MSG_RIGHT_SPORT = 15;

        int MSG_LEFT_FAMILY = 16;
        int MSG_RIGHT_FAMILY = 17;

        int MSG_LEFT_WATER = 18;
        int MSG_RIGHT_WATER = 19;

        int MSG_LEFT_EARTH = 20;
        int MSG_RIGHT_EARTH = 21;

        int MSG_LEFT_SPACE = 22;
        int MSG_RIGHT_SPACE = 23;

        int MSG_LEFT_LEARN = 24;
        int MSG_RIGHT_LEARN = 25;

        int MSG_LEFT_SENDFILE = 26;
        int MSG_RIGHT_SENDFILE = 27;

        int MSG_LEFT_VIDEO = 28;
        int MSG_RIGHT_VIDEO = 29;

        int MSG_LEFT_MEDIA = 30;
        int MSG_RIGHT_MEDIA = 31;

        int MSG_LEFT_QUIET = 32;
        int MSG_RIGHT_QUIET = 33;

        int MSG_LEFT_MEDITATION = 34;
        int MSG_RIGHT_MEDITATION = 35;
    }

    /**
     * ListView requires every view type to be below the count returned by getViewTypeCount, so 37
     * covers the ids 0 through 36 in MsgType.
     */
    private final int max_type = 37;

    /**
     * Child views looked up once per inflated row and stored as the row's tag; each message kind
     * fills only the fields its layout has, and the rest of a new holder stays null.
     */
    class ViewHolder {
        TextView msgView,title;
        TextView timeView, soundDuration, scoreView, nameView, file_size,
                file_name, file_status, file_accept, file_cancel;
        //视频消息
        TextView limit_time, media_total_time;
        ImageView head, img, gifImg, voice, fail, playImg;
        ProgressBar file_progressBar;
        View mLoading;
        LinearLayout layout;
        RelativeLayout file_button_box;
        NineGridlayout ivMore;
        CustomImageView ivOne;
        TextView shareTime;
    }

    /**
     * Holder for score-chart rows (msgType 3), which carry nine LoopView dials instead of the
     * text, picture and voice views.
     */
    class HappyHolder {
        TextView timeView, scoreView, nameView;
        ImageView head, fail;
        LoopView Yytest, Xltest, Hptest, pstest, fmtest, frtest, hltest, mntest,
                hbtest;
        LinearLayout layout;
    }

    /**
     * Holder of the row most recently bound or restored. getView, getVoiceFile and the voice
     * download callbacks all read these shared fields instead of locals, so they must point at the
     * intended row before those methods run.
     */
    ViewHolder viewHolder = null;
    HappyHolder happyHolder = null;
    /**
     * Screen coordinates of the last touch on a message view, stored by touch listeners that
     * return false so the event still goes on to click and long-press handling; itemLongClick and
     * headLongClick receive these values.
     */
    private float mRawX;
    private float mRawY;

    /**
     * Maps direction and msgType to a MsgType id: inOrOut 0 picks the odd right-hand id, any other
     * value the even left-hand one. For example msgType 7 gives 7 for an outgoing item and 6 for
     * an incoming one, and msgType 0 gives 36 either way. Kinds 2, 4, 5, 6 and 10 share the share
     * type, 16 and 17 the call-record type and 24 and 25 the media type, while unknown kinds fall
     * to the null types 10 and 11.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        ChatItem mChatVo = getItem(position);
        // outgoing messages (inOrOut == 0) use the right-hand layouts
        if (mChatVo.inOrOut == 0) {
            if (mChatVo.msgType == 0) {
                type = MsgType.MSG_RETRACT;
            } else if (mChatVo.msgType == 1) {
                type = MsgType.MSG_RIGHT_TEXT;
            } else if (mChatVo.msgType == 2 || mChatVo.msgType == 4
                    || mChatVo.msgType == 5 || mChatVo.msgType == 6
                    || mChatVo.msgType == 10) {
                type = MsgType.MSG_RIGHT_SHARE;
            } else if (mChatVo.msgType == 3) {
                type = MsgType.MSG_RIGHT_HAPPY;
            } else if (mChatVo.msgType == 7) {
                type = MsgType.MSG_RIGHT_IMG;
            } else if (mChatVo.msgType == 8) {
                type = MsgType.MSG_RIGHT_VOICE;
            } else if (mChatVo.msgType == 9) {
                type = MsgType.MSG_RIGHT_IMG_TEXT;
            } else if (mChatVo.msgType == 15) {
                type = MsgType.MSG_RIGHT_SPORT;
            } else if (mChatVo.msgType == 18) {
                type = MsgType.MSG_RIGHT_FAMILY;
            } else if (mChatVo.msgType == 19) {
                type = MsgType.MSG_RIGHT_WATER;
            } else if (mChatVo.msgType == 20) {
                type = MsgType.MSG_RIGHT_EARTH;
            } else if (mChatVo.msgType == 21) {
                type = MsgType.MSG_RIGHT_SPACE;
            } else if (mChatVo.msgType == 22) {
                type = MsgType.MSG_RIGHT_LEARN;
            } else if (mChatVo.msgType == 23) {
                type = MsgType.MSG_RIGHT_SENDFILE;
            } else if (mChatVo.msgType == 16 || mChatVo.msgType == 17) {
                type = MsgType.MSG_RIGHT_VIDEO;
            } else if (mChatVo.msgType == 24 || mChatVo.msgType == 25) {
                type = MsgType.MSG_RIGHT_MEDIA;
            } else if (mChatVo.msgType == 26) {
                type = MsgType.MSG_RIGHT_QUIET;
            } else if (mChatVo.msgType == 27) {
                type = MsgType.MSG_RIGHT_MEDITATION;
            } else {
                type = MsgType.MSG_RIGHT_NULL;
            }
        } else {
            if (mChatVo.msgType == 0) {
                type = MsgType.MSG_RETRACT;
            } else if (mChatVo.msgType == 1) {
                type = MsgType.MSG_LEFT_TEXT;
            } else if (mChatVo.msgType == 2 || mChatVo.msgType == 4
                    || mChatVo.msgType == 5 || mChatVo.msgType == 6
                    || mChatVo.msgType == 10) {
                type = MsgType.MSG_LEFT_SHARE;
            } else if (mChatVo.msgType == 3) {
                type = MsgType.MSG_LEFT_HAPPY;
            } else if (mChatVo.msgType == 7) {
                type = MsgType.MSG_LEFT_IMG;
            } else if (mChatVo.msgType == 8) {
                type = MsgType.MSG_LEFT_VOICE;
            } else if (mChatVo.msgType == 9) {
                type = MsgType.MSG_LEFT_IMG_TEXT;
            } else if (mChatVo.msgType == 15) {
                type = MsgType.MSG_LEFT_SPORT;
            } else if (mChatVo.msgType == 18) {
                type = MsgType.MSG_LEFT_FAMILY;
            } else if (mChatVo.msgType == 19) {
                type = MsgType.MSG_LEFT_WATER;
            } else if (mChatVo.msgType == 20) {
                type = MsgType.MSG_LEFT_EARTH;
            } else if (mChatVo.msgType == 21) {
                type = MsgType.MSG_LEFT_SPACE;
            } else if (mChatVo.msgType == 22) {
                type = MsgType.MSG_LEFT_LEARN;
            } else if (mChatVo.msgType == 23) {
                type = MsgType.MSG_LEFT_SENDFILE;
            } else if (mChatVo.msgType == 16 || mChatVo.msgType == 17) {
                type = MsgType.MSG_LEFT_VIDEO;
            } else if (mChatVo.msgType == 24 || mChatVo.msgType == 25) {
                type = MsgType.MSG_LEFT_MEDIA;
            } else if (mChatVo.msgType == 26) {
                type = MsgType.MSG_LEFT_QUIET;
            } else if (mChatVo.msgType == 27) {
                type = MsgType.MSG_LEFT_MEDITATION;
            } else {
                type = MsgType.MSG_LEFT_NULL;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return max_type;
    }

    /**
     * Works in two stages: it inflates the layout for the item's kind and caches the child views
     * in a holder tag, or takes the holder from a recycled view, and then fills that holder.
     * ListView hands back only views of the same view type, so a recycled row's tag has the holder
     * class the kind expects. Listeners are attached again on every bind so the position they
     * capture matches the current item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatItem mChatVo = getItem(position);
        final int msgType = getItemViewType(position);

        // New row: the branch is chosen on the raw msgType and the right or left layout on the
        // view type computed above.
        if (convertView == null) {
            // Retract notices hold only the time and message text, with no head, name or score
            // views, so the later steps skip those views when msgType is 0.
            if (mChatVo.msgType == 0) {
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RETRACT) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_retract, null);
                }
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.msgView);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 1) {
                viewHolder = new ViewHolder();
                // Outgoing layouts get the failure icon and incoming layouts the sender name; the
                // other field stays null, which is why later steps check inOrOut or null before
                // touching either.
                if (msgType == MsgType.MSG_RIGHT_TEXT) {
                    // Inflating with no parent drops the layout's root layout parameters; ListView
                    // supplies its own when the row is added.
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.row_chat_mine, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.row_chat, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.msgView);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.imgView);
                viewHolder.gifImg = (ImageView) convertView
                        .findViewById(R.id.gifImgView);
                viewHolder.voice = (ImageView) convertView
                        .findViewById(R.id.voiceView);
                viewHolder.soundDuration = (TextView) convertView
                        .findViewById(R.id.soundView);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 2 || mChatVo.msgType == 4
                    || mChatVo.msgType == 5 || mChatVo.msgType == 6|| mChatVo.msgType == 10) {
                // Kinds 2, 4, 5, 6 and 10 use one share layout with a title view; the title text
                // set during binding tells the kinds apart.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_SHARE) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_share, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_share, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.shareTitle);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.msgView);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 2 || mChatVo.msgType == 4
                    || mChatVo.msgType == 5 || mChatVo.msgType == 6|| mChatVo.msgType == 10) {
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_SHARE) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_name_card, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_share, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.shareTitle);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.msgView);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 3) {
                // Score-chart rows use the separate HappyHolder, and every later step picks
                // happyHolder instead of viewHolder when msgType is 3.
                happyHolder = new HappyHolder();
                if (msgType == MsgType.MSG_RIGHT_HAPPY) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_happy, null);
                    happyHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_happy, null);
                    happyHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                happyHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                happyHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                happyHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                // Each dial is bound to its own id here; the fill step relies on this pairing when
                // it spreads the nine dash-separated values over the dials.
                happyHolder.Yytest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_meaning);
                happyHolder.Xltest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_efficiency);
                happyHolder.Hptest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_happy);
                happyHolder.fmtest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_family);
                happyHolder.frtest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_friend);
                happyHolder.hltest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_help);
                happyHolder.pstest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_person);
                happyHolder.mntest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_money);
                happyHolder.hbtest = (com.dorvito.view.LoopView) convertView
                        .findViewById(R.id.loop_test_hobby);
                happyHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(happyHolder);
            } else if (mChatVo.msgType == 7) {
                // Plain picture rows keep the picture in img (the chatImg view), where the fill
                // step attaches long press and tap handlers.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_IMG) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_img, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_img, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 15) {
                // Kinds 15, 18, 19, 20, 21, 22, 26 and 27 share one shape: a configured picture in
                // img and a fixed caption in msgView, each with its own pair of layouts and
                // caption view id.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_SPORT) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_sport, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_sport, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_sport);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 18) {
                // Same shape as the sport row, with tv_family as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_FAMILY) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_family, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_family, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_family);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 19) {
                // Same shape as the sport row, with tv_water as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_WATER) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_water, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_water, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_water);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 20) {
                // Same shape as the sport row, with tv_earth as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_EARTH) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_earth, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_earth, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_earth);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 21) {
                // Same shape as the sport row, with tv_space as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_SPACE) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_space, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_space, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_space);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 22) {
                // Same shape as the sport row, with tv_learn as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_LEARN) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_learn, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_learn, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_learn);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 23) {
                // File-transfer rows hold the name, size, status, accept and cancel buttons, a
                // progress bar and the button box; the fill step shows or hides the box and bar
                // per transfer state.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_SENDFILE) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_sendfile, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_sendfile, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.file_name = (TextView) convertView
                        .findViewById(R.id.file_name);
                viewHolder.file_size = (TextView) convertView
                        .findViewById(R.id.file_size);
                viewHolder.file_status = (TextView) convertView
                        .findViewById(R.id.file_status);
                viewHolder.file_cancel = (TextView) convertView
                        .findViewById(R.id.file_cancel);
                viewHolder.file_accept = (TextView) convertView
                        .findViewById(R.id.file_accept);
                viewHolder.file_progressBar = (ProgressBar) convertView
                        .findViewById(R.id.file_progressBar);
                viewHolder.file_button_box = (RelativeLayout) convertView
                        .findViewById(R.id.file_button_box);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 17 || mChatVo.msgType == 16) {
                // Call-record rows for kinds 16 and 17 share one layout; img later gets a fixed
                // voice or video icon and msgView the outcome text.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_VIDEO) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_video, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_video, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.msgView);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 24 || mChatVo.msgType == 25) {
                // Media rows add a loading indicator, a play overlay, an expiry label and a length
                // label on top of the picture in img.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_MEDIA) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_media, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_media, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.mLoading = convertView
                        .findViewById(R.id.video_loading);
                viewHolder.playImg = (ImageView) convertView
                        .findViewById(R.id.img_video_play);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                viewHolder.limit_time = (TextView) convertView
                        .findViewById(R.id.tv_limit_time);
                viewHolder.media_total_time = (TextView) convertView
                        .findViewById(R.id.tv_media_total_time);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 26) {
                // Same shape as the sport row, with tv_quiet as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_QUIET) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_quiet, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_quiet, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_quiet);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 27) {
                // Same shape as the sport row, with tv_meditation as the caption view.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_MEDITATION) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_meditation, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_meditation, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatImg);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.tv_meditation);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 8) {
                // Voice rows reuse img for the speaker icon (the chatVoice view) and soundDuration
                // for the clip length; getVoiceFile and playSound fill both.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_VOICE) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_voice, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_voice, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.chatVoice);
                viewHolder.soundDuration = (TextView) convertView
                        .findViewById(R.id.soundDuration);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else if (mChatVo.msgType == 9) {
                // Image-and-text rows hold both a single-picture view and a nine-grid view; the
                // fill step shows one of them depending on how many paths the message carries.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_IMG_TEXT) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_img_text, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_img_text, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.content);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.shareTime = (TextView) convertView
                        .findViewById(R.id.share_time);
                viewHolder.ivMore = (NineGridlayout) convertView
                        .findViewById(R.id.iv_ngrid_layout);
                viewHolder.ivOne = (CustomImageView) convertView
                        .findViewById(R.id.iv_oneimage);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            } else {
                // Any other kind gets the null layouts with only time, text, head and score.
                viewHolder = new ViewHolder();
                if (msgType == MsgType.MSG_RIGHT_NULL) {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_right_null, null);
                    viewHolder.fail = (ImageView) convertView
                            .findViewById(R.id.imgFail);
                } else {
                    convertView = LayoutInflater.from(cxt).inflate(
                            R.layout.chat_item_left_null, null);
                    viewHolder.nameView = (TextView) convertView
                            .findViewById(R.id.nameView);
                }
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                viewHolder.msgView = (TextView) convertView
                        .findViewById(R.id.msgView);
                viewHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                viewHolder.scoreView = (TextView) convertView
                        .findViewById(R.id.tv_user_score);
                convertView.setTag(viewHolder);
            }
        } else {
            // Reused row: the holder is read back from the tag. For retract, text and share rows
            // the time, text and head are made visible again first, because setHeadAndTime changes
            // time visibility only when mArrayTime has an entry for the position.
            if (mChatVo.msgType == 0) {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.msgView.setVisibility(View.VISIBLE);
            } else if (mChatVo.msgType == 1) {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.msgView.setVisibility(View.VISIBLE);
                viewHolder.head.setVisibility(View.VISIBLE);
                // Text layouts also carry picture, gif and voice views that text rows never fill,
                // so they are hidden whenever a text row is reused.
                viewHolder.img.setVisibility(View.GONE);
                viewHolder.gifImg.setVisibility(View.GONE);
                viewHolder.voice.setVisibility(View.GONE);
                viewHolder.soundDuration.setVisibility(View.GONE);
            } else if (mChatVo.msgType == 2 || mChatVo.msgType == 4
                    || mChatVo.msgType == 5 || mChatVo.msgType == 6|| mChatVo.msgType == 10) {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.msgView.setVisibility(View.VISIBLE);
                viewHolder.head.setVisibility(View.VISIBLE);
            } else if (mChatVo.msgType == 3) {
                // Score charts read their tag into happyHolder, which leaves viewHolder pointing
                // at whichever row used it before.
                happyHolder = (HappyHolder) convertView.getTag();
            } else if (mChatVo.msgType == 7) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else if (mChatVo.msgType == 9) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else if (mChatVo.msgType == 8) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }
        // Outgoing rows show the user's own score and incoming rows the sender's, looked up by
        // user name; a score of 0 hides the badge. Retract rows have no score view and skip this.
        int score = 0;
        if (mChatVo.inOrOut == 0) {
            score = UserDAO.getInstance().getScoreForUserName(
                    DorvitoService.USER_NAME);
        } else {
            score = UserDAO.getInstance().getScoreForUserName(mChatVo.username);
        }
        if (mChatVo.msgType == 3) {
            if (score == 0) {
                happyHolder.scoreView.setVisibility(View.GONE);
            } else {
                happyHolder.scoreView.setVisibility(View.VISIBLE);
                happyHolder.scoreView.setText(score + "");
            }
        } else if (mChatVo.msgType != 0) {
            if (score == 0) {
                viewHolder.scoreView.setVisibility(View.GONE);
            } else {
                viewHolder.scoreView.setVisibility(View.VISIBLE);
                viewHolder.scoreView.setText(score + "");
            }
        }
        // Only incoming rows have a name view: it shows the sender's room nickname when chatType
        // is above 0 and is hidden when chatType is 0 or below.
        if (mChatVo.msgType != 0) {
            if (mChatVo.inOrOut == 1) {
                if (mChatVo.msgType != 3) {
                    if (mChatVo.chatType > 0) {
                        viewHolder.nameView.setVisibility(View.VISIBLE);
                        viewHolder.nameView.setText(UserDAO.getInstance()
                                .getRoomNickNameForUserName(mChatVo.chatName,
                                        mChatVo.username));
                    } else {
                        viewHolder.nameView.setVisibility(View.GONE);
                    }
                } else if (mChatVo.msgType == 3) {
                    if (mChatVo.chatType > 0) {
                        happyHolder.nameView.setVisibility(View.VISIBLE);
                        happyHolder.nameView.setText(UserDAO.getInstance()
                                .getRoomNickNameForUserName(mChatVo.chatName,
                                        mChatVo.username));
                    } else {
                        happyHolder.nameView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Retract rows do not go through setHeadAndTime, so the time text is set here without
        // consulting mArrayTime, and the notice is the retract string prefixed with the "you"
        // string for outgoing items or with the sender's room nickname otherwise.
        if (mChatVo.msgType == 0) {
            viewHolder.timeView.setText(DateUtil
                    .strToDateMMddss(mChatVo.sendDate));
            String msg = Utils.getAppString("retract_a_msg");
            if (mChatVo.inOrOut == 0) {
                msg = Utils.getAppString("you") + msg;
            } else {
                msg = UserDAO.getInstance().getRoomNickNameForUserName(
                        mChatVo.chatName, mChatVo.username)
                        + msg;
            }
            viewHolder.msgView.setText(msg);
        } else if (mChatVo.msgType == 1) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            // Text containing the emoticon marker "[/f0" is converted with Unicode2GBK and then
            // turned into styled text by ExpressionUtil; any other text, including null, is set
            // unchanged.
            if (mChatVo.msg != null && mChatVo.msg.contains("[/f0")) {
                viewHolder.msgView.setText(ExpressionUtil.getText(cxt,
                        StringUtil.Unicode2GBK(mChatVo.msg)));
            } else {
                viewHolder.msgView.setText(mChatVo.msg);
            }
            // Long press reports the last stored touch point; returning false leaves the press
            // unconsumed, so Android may still deliver a click when the finger lifts.
            viewHolder.msgView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            // Stores the raw coordinates on each touch event and returns false, so the view still
            // handles scrolling, clicks and long presses itself.
            viewHolder.msgView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 2 || mChatVo.msgType == 4
                || mChatVo.msgType == 5 || mChatVo.msgType == 6||mChatVo.msgType==10) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.msg != null && mChatVo.msg.contains("[/f0")) {
                viewHolder.msgView.setText(ExpressionUtil.getText(cxt,
                        StringUtil.Unicode2GBK(mChatVo.msg)));
            } else {
                viewHolder.msgView.setText(mChatVo.msg);
            }
            // The shared layout gets a fixed Chinese title per kind, one for each of 2, 4, 5, 6
            // and 10.
            if (mChatVo.msgType == 2) {
                viewHolder.title.setText("目标分享");
            } else if (mChatVo.msgType == 4) {
                viewHolder.title.setText("日记分享");
            } else if (mChatVo.msgType == 5) {
                viewHolder.title.setText("ABO分享");
            } else if (mChatVo.msgType == 6) {
                viewHolder.title.setText("悟记分享");
            }else if(mChatVo.msgType==10){
                viewHolder.title.setText("结果分享");
            }
            // Same long-press and touch pairing as text rows, attached to the whole bubble layout
            // instead of the text.
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 3) {
            // Score charts pass happyHolder's views, so setHeadAndTime applies mArrayFail to the
            // chart's failure icon before the sendState check below replaces it.
            setHeadAndTime(mChatVo, position, happyHolder.head,
                    happyHolder.timeView, happyHolder.fail);
            // The score text is dash-separated, for example "7-8-6-5-9-4-3-2-1"; msg must be
            // non-null here because split is called on it directly.
            String[] values = mChatVo.msg.split("-");
            // For outgoing charts sendState 1 shows the failure icon and any other value hides it,
            // overriding what setHeadAndTime took from mArrayFail.
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    happyHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    happyHolder.fail.setVisibility(View.GONE);
                }
            }
            // Values reach the dials only when at least nine parts exist, in the order meaning,
            // efficiency, happy, family, friend, help, person, money and hobby; with fewer parts
            // each dial keeps whatever value a reused row showed.
            if (values.length >= 9) {
                happyHolder.Yytest.setText(values[0]);
                happyHolder.Xltest.setText(values[1]);
                happyHolder.Hptest.setText(values[2]);
                happyHolder.fmtest.setText(values[3]);
                happyHolder.frtest.setText(values[4]);
                happyHolder.hltest.setText(values[5]);
                happyHolder.pstest.setText(values[6]);
                happyHolder.mntest.setText(values[7]);
                happyHolder.hbtest.setText(values[8]);
            }
            // Each dial is styled again on every bind: colour, caption from a string resource,
            // setW_H(60, 60) and text sizes 10 and 14, then invalidate so it redraws with the new
            // values.
            happyHolder.Yytest.setcolor(Color.RED);
            happyHolder.Yytest.setstring(Utils.getAppString("meaning"));
            happyHolder.Yytest.setW_H(60, 60);
            happyHolder.Yytest.setTextSize(10, 14);
            happyHolder.Yytest.invalidate();

            happyHolder.Xltest.setcolor(Color.YELLOW);
            happyHolder.Xltest.setstring(Utils.getAppString("efficiency"));
            happyHolder.Xltest.setW_H(60, 60);
            happyHolder.Xltest.setTextSize(10, 14);
            happyHolder.Xltest.invalidate();

            happyHolder.Hptest.setcolor(Color.parseColor("#ff00ff00"));
            happyHolder.Hptest.setstring(Utils.getAppString("happy"));
            happyHolder.Hptest.setW_H(60, 60);
            happyHolder.Hptest.setTextSize(10, 14);
            happyHolder.Hptest.invalidate();

            // The first three dials use red, yellow and opaque green; the six area dials below all
            // use blue.
            happyHolder.pstest.setcolor(Color.BLUE);
            happyHolder.pstest
                    .setstring(Utils.getAppString("happy_person_plate"));
            happyHolder.pstest.setW_H(60, 60);
            happyHolder.pstest.setTextSize(10, 14);
            happyHolder.pstest.invalidate();

            happyHolder.fmtest.setcolor(Color.BLUE);
            happyHolder.fmtest
                    .setstring(Utils.getAppString("happy_family_plate"));
            happyHolder.fmtest.setW_H(60, 60);
            happyHolder.fmtest.setTextSize(10, 14);
            happyHolder.fmtest.invalidate();

            happyHolder.frtest.setcolor(Color.BLUE);
            happyHolder.frtest
                    .setstring(Utils.getAppString("happy_friend_plate"));
            happyHolder.frtest.setW_H(60, 60);
            happyHolder.frtest.setTextSize(10, 14);
            happyHolder.frtest.invalidate();

            happyHolder.hltest.setcolor(Color.BLUE);
            happyHolder.hltest
                    .setstring(Utils.getAppString("happy_help_plate"));
            happyHolder.hltest.setW_H(60, 60);
            happyHolder.hltest.setTextSize(10, 14);
            happyHolder.hltest.invalidate();

            happyHolder.mntest.setcolor(Color.BLUE);
            happyHolder.mntest
                    .setstring(Utils.getAppString("happy_money_plate"));
            happyHolder.mntest.setW_H(60, 60);
            happyHolder.mntest.setTextSize(10, 14);
            happyHolder.mntest.invalidate();

            happyHolder.hbtest.setcolor(Color.BLUE);
            happyHolder.hbtest
                    .setstring(Utils.getAppString("happy_hobby_plate"));
            happyHolder.hbtest.setW_H(60, 60);
            happyHolder.hbtest.setTextSize(10, 14);
            happyHolder.hbtest.invalidate();

            // Long press and touch are attached to the chart's bubble layout, like the other
            // bubble-style rows.
            happyHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            happyHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 7) {
            // This sendState check runs before setHeadAndTime, so for outgoing picture rows an
            // mArrayFail entry for the position wins over sendState.
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);

            // Server pictures are addressed by appending msg to the image base prefix; a msg
            // containing "storage" is treated as a local file path and turned into a file uri
            // instead.
            String imgPath = "http://app.chat.example/images" + mChatVo.msg;
            if (mChatVo.msg.contains("storage")) {
                imgPath = Uri.fromFile(new File(mChatVo.msg)).toString();
            }
            // Completion and failure rebind the whole list, once per new outcome for an image, so
            // row heights are recomputed for the loaded bitmap.
            ImageLoader.getInstance().displayImage(imgPath, viewHolder.img,
                    BolaawApplication.ChatImgOptions(), new ImageLoadListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // put returns the previous outcome, so the list is rebound only on a
                            // change: the first success for a uri finds null and notifies, and the
                            // rebind's own load of the same uri finds true and stops there, which
                            // ends the load-and-rebind cycle.
                            if (!Boolean.TRUE.equals(mImgLoadResult.put(imageUri, true)))
                                notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // The same rule for failures: a uri already recorded as failed does
                            // not rebind again, while one that flips from loaded to failed does.
                            if (!Boolean.FALSE.equals(mImgLoadResult.put(imageUri, false)))
                                notifyDataSetChanged();
                        }
                    });
            viewHolder.img.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.img.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
            // A tap on the picture passes the position to imgClick; the long press above passes
            // the view and touch point to itemLongClick.
            viewHolder.img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallBack.imgClick(position);
                }
            });

        } else if (mChatVo.msgType == 15) {
            // Config-picture kinds call setHeadAndTime first and apply sendState afterwards, so
            // for outgoing rows sendState 1 decides the failure icon whatever mArrayFail holds.
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }

            // The picture comes from the basic configuration entry for this kind; a missing entry
            // or empty value falls back to the bundled share_sport drawable.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_SPORT_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.SportImgOptions(),
                        new ImageLoadListener() {
                            // Both outcomes rebind the whole list without checking earlier
                            // outcomes, unlike picture rows, which track them per uri in
                            // mImgLoadResult.
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_sport);
            }
            // The caption is a fixed string resource; nothing from msg is shown for this kind.
            viewHolder.msgView.setText(Utils.getAppString("finish_sport"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 18) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Same lookup as the sport row, keyed by the family config name, with share_family as
            // the fallback and love_family as the caption.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_FAMILY_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.FamilyImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_family);
            }
            viewHolder.msgView.setText(Utils.getAppString("love_family"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 19) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Same lookup keyed by the water config name, with share_water as the fallback and
            // love_water as the caption.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_WATER_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.WaterImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_water);
            }
            viewHolder.msgView.setText(Utils.getAppString("love_water"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 20) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Same lookup keyed by the earth config name, with share_earth as the fallback and
            // care_earth as the caption.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_EARTH_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.EarthImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_earth);
            }
            viewHolder.msgView.setText(Utils.getAppString("care_earth"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 21) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Same lookup keyed by the space config name and loaded with SapceImgOptions, with
            // share_space as the fallback.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_SPACE_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.SapceImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_space);
            }
            viewHolder.msgView.setText(Utils.getAppString("develo_space"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 22) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Same lookup keyed by the learn config name, with share_learn as the fallback and
            // learn_60minutes as the caption.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_LEARN_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.LearnImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_learn);
            }
            viewHolder.msgView.setText(Utils.getAppString("learn_60minutes"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 23) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // SendFileItem is built from the message text and supplies the file name, size,
            // transfer state and progress used below.
            SendFileItem ben = new SendFileItem(mChatVo.msg);
            viewHolder.file_name.setText(ben.file_name);
            // The size is divided by the divider chosen for it, kept to two decimals rounded
            // toward positive infinity, and formatted with the default locale; with a divider of
            // 1024, for instance, 1000 becomes 0.98, then the unit text is appended and the whole
            // is wrapped in parentheses.
            FileSizeDivider mFileSizeDivider = FileSizeUtils
                    .getFileSizeDivider(ben.file_size);
            BigDecimal dividedLength = new BigDecimal(ben.file_size).divide(
                    mFileSizeDivider.div, 2, BigDecimal.ROUND_CEILING);

            NumberFormat numberFormat = NumberFormat.getInstance();
            StringBuilder sizeText = new StringBuilder(
                    numberFormat.format(dividedLength.doubleValue()))
                    .append(mFileSizeDivider.unitText);

            viewHolder.file_size.setText("(" + sizeText.toString() + ")");
            // Every transfer state goes to the default case, so the status text is the str_state
            // string whatever the state.
            switch (ben.transfer_state) {
                default:
                    viewHolder.file_status.setText(Utils
                            .getAppString("str_state"));
                    break;
            }
            // Accept and cancel are offered only in the online or offline state, and the progress
            // bar appears only while sending or receiving, with ben.progress read against a
            // maximum of 100.
            if (ben.transfer_state == SendFileState.SENDFILE_STATE_ONLINE
                    || ben.transfer_state == SendFileState.SENDFILE_STATE_OFFLINE)
                viewHolder.file_button_box.setVisibility(View.VISIBLE);
            else
                viewHolder.file_button_box.setVisibility(View.GONE);
            if (ben.transfer_state == SendFileState.SENDFILE_STATE_SENDING
                    || ben.transfer_state == SendFileState.SENDFILE_STATE_RECEIVING) {
                viewHolder.file_progressBar.setVisibility(View.VISIBLE);
                viewHolder.file_progressBar.setMax(100);
                viewHolder.file_progressBar.setProgress(ben.progress);
            } else
                viewHolder.file_progressBar.setVisibility(View.GONE);

            // The accept and cancel buttons only report the position; what they do is left to the
            // callback.
            viewHolder.file_accept.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallBack.accpetBtnClick(position);
                }
            });

            viewHolder.file_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallBack.cancelBtnClick(position);
                }
            });
        } else if (mChatVo.msgType == 16 || mChatVo.msgType == 17) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // The message is JSON with a msgInfo key: "vchat_cancelled", "vchat_call_duration" and
            // "vchat_not_answered" each map to a voice string for kind 16 or a video string for
            // kind 17, and any other value leaves the text empty.
            String msg = "";
            BlJSON msgJson = new BlJSON(mChatVo.msg);
            String msgInfo = msgJson.getString("msgInfo");
            if (mChatVo.msgType == 16) {
                viewHolder.img.setImageResource(R.drawable.video_chat_voice);
                if (msgInfo.equals("vchat_cancelled")) {
                    msg = Utils.getAppString("voice_chat_cancelled");
                } else if (msgInfo.equals("vchat_call_duration")) {
                    // The duration variant appends the vChatTime seconds formatted by
                    // secondsToTimeStr after a space.
                    msg = Utils.getAppString("voice_chat_call_duration") + " "
                            + Utils.secondsToTimeStr(msgJson.getInt("vChatTime"));
                } else if (msgInfo.equals("vchat_not_answered")) {
                    msg = Utils.getAppString("voice_chat_not_answered");
                }
            }
            if (mChatVo.msgType == 17) {
                viewHolder.img.setImageResource(R.drawable.video_chat_video);
                if (msgInfo.equals("vchat_cancelled")) {
                    msg = Utils.getAppString("video_chat_cancelled");
                } else if (msgInfo.equals("vchat_call_duration")) {
                    msg = Utils.getAppString("video_chat_call_duration") + " "
                            + Utils.secondsToTimeStr(msgJson.getInt("vChatTime"));
                } else if (msgInfo.equals("vchat_not_answered")) {
                    msg = Utils.getAppString("video_chat_not_answered");
                }
            }
            viewHolder.msgView.setText(msg);
        } else if (mChatVo.msgType == 24 || mChatVo.msgType == 25) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            // getVideoInfo fills a MediaInfo built from the message text; its format picks the
            // icon and its type and limit time decide the expiry label.
            MediaInfo mediaInfo = MediaUtils.getVideoInfo(new MediaInfo(
                    mChatVo.msg));
            if (mediaInfo.media_format.equals(MediaType.MEDIA_FORMAT_VIDEO)) {
                if (mChatVo.msgType == 24) {
                    // While an outgoing video is still being sent (sendState 2) the local
                    // thumbnail is shown under the spinner. It is saved at the external storage
                    // root under the last segment of img_path, so "/x/y/clip.jpg" becomes clip.jpg
                    // there, and it is compressed and loaded only when that file does not exist
                    // yet.
                    if (mChatVo.sendState == 2) {
                        //显示进度条
                        viewHolder.mLoading.setVisibility(View.VISIBLE);
                        viewHolder.playImg.setVisibility(View.GONE);
                        String tempFilePath = Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + mediaInfo.img_path.split("/")[mediaInfo.img_path
                                .split("/").length - 1];
                        //判断存在性
                        File mFile = new File(tempFilePath);
                        if (!mFile.exists()) {
                            //不存在 保存截屏
                            ImageUtils.saveAndCompressBitmap(mediaInfo.mBitMap, tempFilePath);
                            ImageLoader.getInstance().displayImage(
                                    "file://" + tempFilePath,
                                    viewHolder.img, BolaawApplication.MediaImgOptions(),
                                    new ImageLoadListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                                      View view, Bitmap loadedImage) {
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri,
                                                                    View view, FailReason failReason) {
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                        //存在 do nothing
                    } else {
                        // In any other state the temporary thumbnail is deleted if present and the
                        // server thumbnail for img_path is loaded, with the spinner hidden and the
                        // play overlay shown.
                        String tempFilePath = Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + mediaInfo.img_path.split("/")[mediaInfo.img_path
                                .split("/").length - 1];
                        //判断存在性
                        File mFile = new File(tempFilePath);
                        if (mFile.exists()) {//存在 删除保存的截屏文件
                            mFile.delete();
                        }

                        viewHolder.mLoading.setVisibility(View.GONE);
                        viewHolder.playImg.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                "http://app.chat.example"
                                        + mediaInfo.img_path, viewHolder.img,
                                BolaawApplication.MediaImgOptions(),
                                new ImageLoadListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                        notifyDataSetChanged();
                                    }
                                });

                    }
                }

                // Kind 25 in video format shows the blue video icon instead of a thumbnail; an
                // expired lecture may still turn it grey below.
                if (mChatVo.msgType == 25) {
                    viewHolder.img.setImageResource(R.drawable.ic_video_blue);
                }
            } else if (mediaInfo.media_format
                    .equals(MediaType.MEDIA_FORMAT_VOICE)) {
                viewHolder.img.setImageResource(R.drawable.ic_voice_blue);
            } else if (mediaInfo.media_format
                    .equals(MediaType.MEDIA_FORMAT_LINE)) {
                viewHolder.img.setImageResource(R.drawable.ic_line_blue);
            }

            // For lecture media the label comes from media_limit_time, formatted as milliseconds:
            // a positive time already passed shows the expired text in grey and turns the icon
            // grey, a positive time still ahead shows the effective-to text plus the date in
            // black, 0 hides the label, and a negative value also shows the effective-to text.
            if (mediaInfo.media_type.equals(MediaType.MEDIA_TYPE_LECTURE)) {
                String limit_time = "";
                if (mediaInfo.media_limit_time > 0) {//限时
                    if (Const.getNowTime() > mediaInfo.media_limit_time) {// 已过期
                        if (mediaInfo.media_format
                                .equals(MediaType.MEDIA_FORMAT_VIDEO)) {
                            viewHolder.img
                                    .setImageResource(R.drawable.ic_video_gray);
                        } else if (mediaInfo.media_format
                                .equals(MediaType.MEDIA_FORMAT_VOICE)) {
                            viewHolder.img
                                    .setImageResource(R.drawable.ic_voice_gray);
                        } else if (mediaInfo.media_format
                                .equals(MediaType.MEDIA_FORMAT_LINE)) {
                            viewHolder.img
                                    .setImageResource(R.drawable.ic_line_gray);
                        }
                        limit_time = Utils.getAppString("lecture_expired");
                        viewHolder.limit_time.setTextColor(Color.GRAY);
                        viewHolder.limit_time.setVisibility(View.VISIBLE);
                    } else {
                        limit_time = Utils.getAppString("lecture_effective_to");
                        limit_time += DateUtil
                                .timeMillisToDateStr(
                                        mediaInfo.media_limit_time + "",
                                        "yyyy-MM-dd HH:mm:ss");
                        viewHolder.limit_time.setTextColor(Color.BLACK);
                        viewHolder.limit_time.setVisibility(View.VISIBLE);
                    }
                } else if (mediaInfo.media_limit_time == 0) {//0规定不限时
                    viewHolder.limit_time.setVisibility(View.GONE);
                } else {
                    limit_time = Utils.getAppString("lecture_effective_to");
                    limit_time += DateUtil
                            .timeMillisToDateStr(
                                    mediaInfo.media_limit_time + "",
                                    "yyyy-MM-dd HH:mm:ss");
                    viewHolder.limit_time.setTextColor(Color.BLACK);
                    viewHolder.limit_time.setVisibility(View.VISIBLE);
                }
                viewHolder.limit_time.setText(limit_time);
            } else if (mediaInfo.media_type.equals(MediaType.MEDIA_TYPE_USER)) {
                // User media follow the same label rules as lectures, but an expired item keeps
                // its coloured icon.
                String limit_time = "";
                if (mediaInfo.media_limit_time > 0) {//限时
                    if (Const.getNowTime() > mediaInfo.media_limit_time) {// 已过期
                        limit_time = Utils.getAppString("lecture_expired");
                        viewHolder.limit_time.setTextColor(Color.GRAY);
                        viewHolder.limit_time.setVisibility(View.VISIBLE);
                    } else {
                        limit_time = Utils.getAppString("lecture_effective_to");
                        limit_time += DateUtil
                                .timeMillisToDateStr(
                                        mediaInfo.media_limit_time + "",
                                        "yyyy-MM-dd HH:mm:ss");
                        viewHolder.limit_time.setTextColor(Color.BLACK);
                        viewHolder.limit_time.setVisibility(View.VISIBLE);
                    }
                } else if (mediaInfo.media_limit_time == 0) {//0规定不限时
                    viewHolder.limit_time.setVisibility(View.GONE);
                } else {
                    limit_time = Utils.getAppString("lecture_effective_to");
                    limit_time += DateUtil
                            .timeMillisToDateStr(
                                    mediaInfo.media_limit_time + "",
                                    "yyyy-MM-dd HH:mm:ss");
                    viewHolder.limit_time.setTextColor(Color.BLACK);
                    viewHolder.limit_time.setVisibility(View.VISIBLE);
                }
                viewHolder.limit_time.setText(limit_time);
            } else {
                viewHolder.limit_time.setVisibility(View.GONE);
            }
            // The total length text is shown as given by the MediaInfo, without formatting here.
            viewHolder.media_total_time.setVisibility(View.VISIBLE);
            viewHolder.media_total_time.setText(mediaInfo.media_total_time);

            viewHolder.img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallBack.imgClick(position);
                }
            });

            // For media rows the failure icon is decided by sendState after setHeadAndTime, so
            // sendState 1 wins over mArrayFail.
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Long press and touch go on the picture; the tap handler set again below replaces the
            // one set above with the same behaviour.
            viewHolder.img.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.img.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
            viewHolder.img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallBack.imgClick(position);
                }
            });
        } else if (mChatVo.msgType == 26) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            // Same lookup keyed by the quiet config name, loaded with LearnImgOptions, with
            // share_quiet as the fallback.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_QUIET_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.LearnImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_quiet);
            }
            viewHolder.msgView.setText(Utils.getAppString("quiet_time"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 27) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }

            // Same lookup keyed by the meditation config name, also loaded with LearnImgOptions,
            // with share_meditation as the fallback.
            BasicConfig bConfig = BasicConfigDAO.getInstance()
                    .findBasicConfigForName(
                            PlateItem.BASIC_CONFIG_MEDITATION_IMG);
            if (bConfig != null && !TextUtils.isEmpty(bConfig.getValue())) {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + bConfig.getValue(), viewHolder.img,
                        BolaawApplication.LearnImgOptions(),
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }
                        });
            } else {
                viewHolder.img.setImageResource(R.drawable.share_meditation);
            }
            viewHolder.msgView.setText(Utils.getAppString("meditation"));
            viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else if (mChatVo.msgType == 9) {
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }

            // msg is split on Const.MARK into a comma-separated list of picture paths, an optional
            // caption and an optional share time; split yields an empty array only when msg holds
            // nothing but separators, and then nothing is bound.
            String data[] = mChatVo.msg.split(Const.MARK);
            if (data.length > 0) {
                // A position flagged in mArrayImgFailed hides img, shows a fixed deleted-photo
                // text and returns at once, so the pictures, bubble width and long-press handlers
                // are not bound for it.
                if (mArrayImgFailed.containsKey(position)
                        && mArrayImgFailed.get(position)) {
                    viewHolder.img.setVisibility(View.GONE);
                    viewHolder.msgView.setText("[照片已被删除]");
                    return convertView;
                }

                int total_width = 0;
                if (data.length > 1) {
                    // The caption, when present, fills msgView and also becomes the content of
                    // every Gallery built below.
                    viewHolder.msgView.setText(data[1]);

                    if (data.length > 2) {
                        viewHolder.shareTime.setVisibility(View.VISIBLE);
                        SimpleDateFormat formatTime = new SimpleDateFormat(
                                "yyyy年MM月dd日 HH:mm:ss ");
                        Date mDate = null;
                        // A share time starting with "00" has those two characters removed before
                        // parsing as epoch milliseconds, so "00123456" becomes 123456; data[2]
                        // needs at least two characters and must be numeric, or the parse throws.
                        if (data[2].substring(0, 2).equals("00")) {
                            mDate = new Date(Long.parseLong(data[2].substring(2)));
                        } else {
                            mDate = new Date(Long.parseLong(data[2]));
                        }
                        viewHolder.shareTime.setText(formatTime.format(mDate));
                    } else {
                        viewHolder.shareTime.setVisibility(View.GONE);
                    }
                }
                // Each comma-separated path becomes a Gallery; one path uses the single-picture
                // view sized by handlerOneImage at 0.85 of the free width, several paths use the
                // nine-grid, and total_width is the width either of them reports.
                String filePath[] = data[0].split(",");
                ArrayList<Gallery> itemList = new ArrayList<Gallery>();
                for (String str : filePath) {
                    Gallery mGallery = new Gallery();
                    mGallery.content = data.length > 1 ? data[1] : "";
                    mGallery.filePath = str;
                    itemList.add(mGallery);
                }
                if (itemList != null && !itemList.isEmpty()) {
                    if (itemList.size() == 1) {
                        viewHolder.ivMore.setVisibility(View.GONE);
                        viewHolder.ivOne.setVisibility(View.VISIBLE);
                        total_width = handlerOneImage(viewHolder, itemList.get(0), .85);
                    } else {
                        viewHolder.ivMore.setVisibility(View.VISIBLE);
                        viewHolder.ivOne.setVisibility(View.GONE);
                        total_width = viewHolder.ivMore.setImagesData("", itemList, .85);
                    }
                } else {
                    viewHolder.ivMore.setVisibility(View.GONE);
                    viewHolder.ivOne.setVisibility(View.GONE);
                }

                // The bubble is set to that width plus 10 pixels, so its size follows the picture
                // area instead of the layout's own width.
                ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
                params.width = total_width + 10;
                viewHolder.layout.setLayoutParams(params);

                viewHolder.layout.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        mCallBack.itemLongClick(position, v, mRawX, mRawY);
                        return false;
                    }
                });
                viewHolder.layout.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mRawX = event.getRawX();
                        mRawY = event.getRawY();
                        return false;
                    }
                });
            }
        } else if (mChatVo.msgType == 8) {
            // As with plain pictures, sendState is applied before setHeadAndTime, so an mArrayFail
            // entry decides the final failure icon for outgoing voice rows.
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            // msg is either an absolute path (it contains "storage") or a file name relative to
            // the recording directory.
            File file;
            if (mChatVo.msg.contains("storage")) {
                file = new File(mChatVo.msg);
            } else {
                file = new File(ImageUtils.getRecPath(), mChatVo.msg);
            }
            // A missing clip is fetched from the server path in msg and saved under the recording
            // directory, but only when msg is non-empty, not the text "null", and the save path
            // resolves inside that directory as checked by isInsideDir; otherwise the row gets no
            // icon or length on this bind.
            if (!file.exists()) {
                RequestParams params = new RequestParams(
                        "http://app.chat.example" + mChatVo.msg);
                String saveFilePath = ImageUtils.getRecPath() + mChatVo.msg;
                params.setSaveFilePath(saveFilePath);
                if (!TextUtils.isEmpty(mChatVo.msg) && !mChatVo.msg.equals("null")
                        && isInsideDir(String.valueOf(ImageUtils.getRecPath()), saveFilePath)) {
                    // The holder is captured because the shared viewHolder field points at some
                    // other row by the time the request finishes; each callback puts it back
                    // before calling getVoiceFile, which reads the field.
                    final ViewHolder voiceHolder = viewHolder;
                    x.http().post(params,
                            new XUtilsProgressCallback() {

                                @Override
                                public void onError(Throwable arg0,
                                                    boolean arg1) {
                                    viewHolder = voiceHolder;
                                    // A failed download goes down the error path of getVoiceFile,
                                    // which shows a fallback image and rebinds.
                                    getVoiceFile(mChatVo, true, true, position);
                                }

                                @Override
                                public void onSuccess(File saveFile) {
                                    viewHolder = voiceHolder;
                                    // After a successful download isSucc is true, so getVoiceFile
                                    // rebinds once the icon loads and the next bind finds the file
                                    // on disk.
                                    getVoiceFile(mChatVo, true, false, position);
                                }
                            });
                }
            } else {
                // A clip already on disk is bound directly with isSucc false, so loading its idle
                // icon does not trigger another rebind.
                getVoiceFile(mChatVo, false, false, position);
            }

            // Long press and touch sit on the voice icon; the tap on it is set by playSound.
            viewHolder.img.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mCallBack.itemLongClick(position, v, mRawX, mRawY);
                    return false;
                }
            });
            viewHolder.img.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
        } else {
            // Unknown kinds show a fixed Chinese notice asking the user to upgrade, after the
            // usual head, time and failure-icon handling.
            setHeadAndTime(mChatVo, position, viewHolder.head,
                    viewHolder.timeView, viewHolder.fail);
            if (mChatVo.inOrOut == 0) {
                if (mChatVo.sendState == 1) {
                    viewHolder.fail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fail.setVisibility(View.GONE);
                }
            }
            if (mChatVo.msgType == 0) {
                viewHolder.msgView.setText(mChatVo.msg);
            } else {
                viewHolder.msgView.setText("不支持消息类型，请升级后查看！");
            }
        }
        return convertView;
    }

    /**
     * 处理单张图片
     */
    private int handlerOneImage(ViewHolder viewHolder,
                                final Gallery gallery, Double rate) {
        // 设置imageView的大小

        int height = 0;
        int width = 0;
        int ivTotalWidth = 0;
        ScreenTools screentools = ScreenTools.instance(cxt);
        // The free width is the screen width minus 80 dp, times rate; on a 1080-pixel screen where
        // 80 dp is 240 pixels and rate is 0.85 it is (1080 - 240) * 0.85 = 714.
        ivTotalWidth = (int) ((screentools.getScreenWidth() - screentools.dip2px(80)) * rate);
        // The picture's size, stored in dp, is converted to pixels, and if the longer side exceeds
        // the free width that side is clamped and the other is scaled from the stored dp ratio. At
        // 3 pixels per dp a 400 by 600 picture gives 1200 by 1800, so height becomes 714 and width
        // 400 * 714 / 600 = 476, using integer division.
        width = screentools.dip2px(gallery.width);
        height = screentools.dip2px(gallery.height);
        if (gallery.width <= gallery.height) {
            if (height > ivTotalWidth) {
                height = ivTotalWidth;
                width = gallery.width * height / gallery.height;
            }
        } else {
            if (width > ivTotalWidth) {
                width = ivTotalWidth;
                height = gallery.height * width / gallery.width;
            }
        }
        // The computed size goes into the view's layout parameters and FIT_XY stretches the bitmap
        // to exactly that box.
        ViewGroup.LayoutParams layoutparams = viewHolder.ivOne.getLayoutParams();
        layoutparams.height = height;
        layoutparams.width = width;
        viewHolder.ivOne.setLayoutParams(layoutparams);
        viewHolder.ivOne.setClickable(true);
        viewHolder.ivOne.setScaleType(ScaleType.FIT_XY);

        // Loaded without a listener, so finishing this load does not rebind the list.
        ImageLoader
                .getInstance()
                .displayImage(
                        "http://app.chat.example/images"+gallery.filePath, viewHolder.ivOne,
                        BolaawApplication.ChatImgOptions());

        // A tap opens GalleryBrowserActivity with a one-element list under the "gallerys" key and
        // start index 0.
        viewHolder.ivOne.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Gallery> listData = new ArrayList<Gallery>();
                listData.add(gallery);
                Intent intent = new Intent(getContext(),
                        GalleryBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("gallerys",
                        (ArrayList<Gallery>) listData);
                intent.putExtras(bundle);
                intent.putExtra("position", 0);
                getContext().startActivity(intent);

            }
        });
        // Returns the free width rather than the picture's final width, so getView sizes the
        // bubble to the full slot whatever the picture's shape.
        return ivTotalWidth;
    }

    /**
     * Binds the voice icon and clip length for the row in the shared viewHolder field, which
     * callers must set first. isError picks the fallback image; isSucc says the clip was just
     * downloaded and decides whether loading the idle icon rebinds the list.
     */
    public void getVoiceFile(final ChatItem mChatVo, boolean isSucc,
                             boolean isError, final int position) {
        if (!isError) {
            int draw;
            // Incoming rows (inOrOut == 1) take the first incoming frame and all others the first
            // outgoing frame as the idle icon.
            if (mChatVo.inOrOut == 1) {
                draw = resFrom[0];
            } else {
                draw = resTo[0];
            }
            if (viewHolder.img != null) {
                // The marked row gets the animation drawable for its direction, started right
                // away; other rows show the idle frame.
                if (mArrayAnim.get(position)) {
                    if (mChatVo.inOrOut == 1)
                        viewHolder.img.setImageResource(R.drawable.chat_voice_anim_right);
                    else
                        viewHolder.img.setImageResource(R.drawable.chat_voice_anim_left);
                    anim = (AnimationDrawable) viewHolder.img.getDrawable();
                    if (anim != null)
                        anim.start();
                } else {
                    // The idle frame is loaded through ImageLoader's drawable scheme so its
                    // completion can rebind; that happens only after a download, because each
                    // rebind calls this method again and would otherwise reload the icon and
                    // rebind without end.
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(draw + ""), viewHolder.img,
                            new ImageLoadListener() {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (isSucc)
                                        notifyDataSetChanged();
                                }
                            });
                }
                // The same absolute-or-relative rule as in getView decides the path handed to
                // playSound.
                if (mChatVo.msg.contains("storage"))
                    playSound(mChatVo.msg, viewHolder.soundDuration,
                            viewHolder.img, position);
                else
                    playSound(ImageUtils.getRecPath() + mChatVo.msg,
                            viewHolder.soundDuration, viewHolder.img, position);
            }
        } else {
            // After a failed download the voice slot shows default_head, and either outcome of
            // that load rebinds the list.
            if (viewHolder.img != null) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.default_head + ""), viewHolder.img,
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                notifyDataSetChanged();
                            }
                        });
            }
        }
    }

    /**
     * Sets the avatar, head listeners, time text and stored visibilities for one row. Outgoing
     * rows use the user's private avatar when chatType is 0 and the room avatar otherwise, storing
     * it in the head field; incoming rows do the same for the sender. An empty avatar path shows
     * default_icon.
     */
    public void setHeadAndTime(final ChatItem mChatVo, final int position,
                               ImageView headView, TextView time, ImageView fail) {
        if (mChatVo.inOrOut == 0) {
            if (mChatVo.chatType == 0) {
                head = UserDAO.getInstance().getAvatar(
                        DorvitoService.USER_NAME);
            } else {
                head = UserDAO.getInstance().getRoomUserAvatar(
                        mChatVo.chatName, DorvitoService.USER_NAME);
            }
            if (TextUtils.isEmpty(head)) {
                headView.setImageResource(R.drawable.default_icon);
            } else {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + head, headView,
                        BolaawApplication.initOptions());
            }
        } else {
            String chatHead;
            if (mChatVo.chatType == 0) {
                chatHead = UserDAO.getInstance().getAvatar(
                        mChatVo.username);
            } else {
                chatHead = UserDAO.getInstance().getRoomUserAvatar(
                        mChatVo.chatName, mChatVo.username);
            }
            if (TextUtils.isEmpty(chatHead)) {
                headView.setImageResource(R.drawable.default_icon);
            } else {
                ImageLoader.getInstance().displayImage(
                        "http://app.chat.example/images"
                                + chatHead, headView,
                        BolaawApplication.initOptions());
            }
        }

        headView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBack.headClick(position);
            }
        });
        // Returning true consumes the long press, so no head click follows it.
        headView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mCallBack.headLongClick(position, v, mRawX, mRawY);
                return true;
            }
        });

        // This listener records no coordinates, so headLongClick receives whatever point a message
        // view stored last.
        headView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The stored time visibility is applied only when mArrayTime has an entry for the
        // position.
        if (mArrayTime.indexOfKey(position) >= 0)
            time.setVisibility(mArrayTime.get(position));

        // Only outgoing rows that have a failure icon take the stored value; kinds that check
        // sendState after this call overwrite it.
        if (mChatVo.inOrOut == 0 && fail != null)
            if (mArrayFail.indexOfKey(position) >= 0)
                fail.setVisibility(mArrayFail.get(position));
        time.setText(DateUtil.strToDateMMddss(mChatVo.sendDate));
    }

    /**
     * Replaces every item and rebuilds all tables from scratch, so their keys match adapter
     * positions 0 to n - 1. The lint suppression covers ArrayAdapter.addAll, which needs API level
     * 11.
     */
    @SuppressLint("NewApi")
    public void refreshList(List<ChatItem> chatItems) {
        clear();
        mArrayTime.clear();
        mArrayFail.clear();
        mArrayAnim.clear();
        mArrayImgFailed.clear();
        long lastDate = 0;
        for (int i = 0; i < chatItems.size(); i++) {
            ChatItem chatItem = chatItems.get(i);
            if (i == 0) {
                // sendDate is parsed as milliseconds; text that is not a number throws
                // NumberFormatException and stops the reload.
                lastDate = Long.valueOf(chatItem.sendDate);
                mArrayTime.put(i, View.VISIBLE);
            } else {
                // A time stamp is shown only when an item is at least a minute after the last
                // shown one. With sendDate 1000, 30000, 70000 and 125000, item 0 shows, item 1 is
                // 29000 later and hides, item 2 is 69000 later and shows and becomes the new base,
                // and item 3 is 55000 later and hides.
                if (Long.valueOf(chatItem.sendDate)
                        - lastDate < 60 * 1000) {
                    mArrayTime.put(i, View.GONE);
                } else {
                    // 相差超过1分钟则显示时间,并刷新lastDate
                    mArrayTime.put(i, View.VISIBLE);
                    lastDate = Long.valueOf(chatItem.sendDate);
                }
            }
            // An outgoing item with no message_id gets the failure icon only when the service is
            // not connected, authenticated and online all at once; with a full connection it
            // counts as still pending, and incoming items or items with an id never show it.
            if (TextUtils.isEmpty(chatItem.message_id)
                    && chatItem.inOrOut == 0)
                if (DorvitoService.isConnected
                        && DorvitoService.isAuthenticated
                        && DorvitoService.isOnline)
                    mArrayFail.put(i, View.GONE);
                else
                    mArrayFail.put(i, View.VISIBLE);
            else
                mArrayFail.put(i, View.GONE);

            // Every loaded row starts with its voice animation stopped.
            mArrayAnim.put(i, false);
        }
        // Tables are filled before the items are added, so the rows drawn after addAll and
        // notifyDataSetChanged find their entries.
        addAll(chatItems);
        notifyDataSetChanged();

    }

    /**
     * Appends table entries for new items without adding the items; each key is the table's
     * current size, so entries continue after the last recorded position. The items themselves
     * have to be added to the adapter in the same order for positions and entries to line up.
     */
    public void addToArray(List<ChatItem> chatItems) {
        // lastDate starts at 0 instead of the previous batch's last shown time, so the first
        // appended item shows its time whenever its sendDate is at least 60000.
        long lastDate = 0;
        for (int i = 0; i < chatItems.size(); i++) {
            ChatItem chatItem = chatItems.get(i);
            if (Long.valueOf(chatItem.sendDate)
                    - lastDate < 60 * 1000) {
                mArrayTime.put(mArrayTime.size(), View.GONE);
            } else {
                mArrayTime.put(mArrayTime.size(), View.VISIBLE);
                lastDate = Long.valueOf(chatItem.sendDate);
            }
            // Same failure-icon rule as refreshList, appended at the next free key.
            if (TextUtils.isEmpty(chatItem.message_id)
                    && chatItem.inOrOut == 0)
                if (DorvitoService.isConnected
                        && DorvitoService.isAuthenticated
                        && DorvitoService.isOnline)
                    mArrayFail.put(mArrayFail.size(), View.GONE);
                else
                    mArrayFail.put(mArrayFail.size(), View.VISIBLE);
            else
                mArrayFail.put(mArrayFail.size(), View.GONE);

            mArrayAnim.put(mArrayAnim.size(), false);
        }
    }

    /**
     * Reloads the user's avatar and rebinds every row so outgoing heads pick it up.
     */
    public void updataHead() {
        head = UserDAO.getInstance().getAvatar(DorvitoService.USER_NAME);
        notifyDataSetChanged();
    }

    /**
     * Events raised by the rows: positions are adapter positions captured at bind time, the
     * long-press variants also carry the view and the stored raw coordinates, and voiceClick
     * receives the full clip path.
     */
    public interface CallBack {
        void headClick(int position);

        void imgClick(int position);

        void voiceClick(String filePath);

        void accpetBtnClick(int position);

        void cancelBtnClick(int position);

        void headLongClick(int position, View v, float RawX, float RawY);

        void itemLongClick(int position, View v, float RawX, float RawY);
    }

    /**
     * Shows the clip length and attaches the tap that toggles this row's animation; playback
     * itself is left to the voiceClick callback.
     */
    private void playSound(final String file, TextView soundDuration,
                           ImageView voice, final int position) {
        soundDuration.setVisibility(View.VISIBLE);
        mPReset(file);
        int curr = 0;
        // The length is in whole seconds by integer division, so 3500 ms shows 3" and anything
        // under one second, or a negative duration, shows 0".
        if (mp.getDuration() / 1000 > 0) {
            curr = mp.getDuration() / 1000;
        }
        soundDuration.setText(curr + "\"");

        voice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the animating row stops it; a tap on any other row clears all marks and
                // marks this one, so starting one clip stops the animation of another.
                if (mArrayAnim.get(position)) {
                    mArrayAnim.put(position, false);
                } else {
                    restArrayAnim();
                    mArrayAnim.put(position, true);
                }
                // Rebinding lets every voice row start or stop its animation from mArrayAnim
                // before the callback receives the file path.
                notifyDataSetChanged();
                mCallBack.voiceClick(file);
            }
        });
    }

    /**
     * Resets the shared player and prepares it on the calling thread so the duration can be read
     * right afterwards; any failure, such as a missing file, is only printed, and the player stays
     * in whatever state the failing call left.
     */
    private void mPReset(String path) {
        try {
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both paths canonically, removing ".." and links, and accepts the target only when
     * it equals the base or starts with the base plus a separator. With base /sdcard/rec,
     * /sdcard/rec/../x.amr becomes /sdcard/x.amr and is rejected, and /sdcard/recother/x.amr fails
     * the prefix check; an IOException also returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clears keys 0 to size - 1, which are the keys that refreshList and addToArray create.
     */
    public void restArrayAnim() {
        for (int i = 0; i < mArrayAnim.size(); i++) {
            mArrayAnim.put(i, false);
        }
    }
}
