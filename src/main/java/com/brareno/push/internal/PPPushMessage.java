/*
 * Turns one push payload into a badge update, a JSON info object and a posted system notification.
 * The constructor wraps the payload in a PushContainer, which the other methods read from.
 * generateNotification cancels the previous notification with the same tag and makes sure the
 * channel exists on Oreo and later. It then applies defaults, the click intent and display flags
 * to a builder, runs setNotifyView inside a PPTask and posts the built notification from
 * onSuccess. setNotifyView chooses between the standard big-text layout and custom RemoteViews
 * layouts with background colours and images.
 */
package com.brareno.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brareno.badge.PPBadge;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.push.model.PushContainer;
import com.brareno.push.util.PPMsgUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.pushactivity.PPPushClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

class PPPushMessage {

    private static final PPLogger logger = PPLoggerManager.getLogger(PPPushMessage.class);

    private final Context mContext;

    private final PushContainer pushContainer;
    private final String mFrom;
    private static final String CHANNEL_ID = "nwz_notify";

    /**
     * A message that is not valid JSON throws JSONException here, and notifyPush catches and logs
     * it.
     */
    PPPushMessage(Context context, String from, String message) throws JSONException {
        mContext = context;
        mFrom = from;
        pushContainer = new PushContainer(context, new JSONObject(message));
    }

    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    String getPushType() {
        return pushContainer.getType();
    }

    /**
     * The id as text; notifyPush treats "0" as meaning no send id.
     */
    String getSendId() {
        return String.valueOf(pushContainer.getId());
    }

    void showBadge() {
        // An incrementing push adds one to the current badge count; otherwise the payload's badge
        // value becomes the absolute count.
        if (pushContainer.isIncr()) {
            PPBadge.Factory.getInstance().setBadgeCount(mContext, PPBadge.Factory.getInstance().getBadgeCount() + 1,0);
        } else {
            PPBadge.Factory.getInstance().setBadgeCount(mContext, pushContainer.getBadge(),0);
        }
    }

    JSONObject getPushInfo() {
        // The keys from, type and url are the ones clickPush reads back when this JSON returns
        // through a click. A failing put only prints a stack trace, and the keys after it are left
        // out.
        JSONObject info = new JSONObject();
        try {
            info.put("from", mFrom);
            info.put("send_id", pushContainer.getId());
            info.put("type", pushContainer.getType());
            info.put("title", pushContainer.getTitleForHtml());
            info.put("content", pushContainer.getContentForHtml());
            info.put("url", pushContainer.getUrl());
            info.put("extra_info", pushContainer.getExtraInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    void generateNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // One tag per push type, so a new push of a type replaces the notification already
            // shown for that type under the same id.
            final String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();
            notificationManager.cancel(notifyTag, pushContainer.getAlarmId());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannel(notificationManager, CHANNEL_ID);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

            setNotifyDefaults(builder);
            setContentIntent(builder);
            setNotifyConfigure(builder);

            // The view building in setNotifyView, including the background image download, runs in
            // doWork. The notification is posted only from onSuccess, and a failure is only
            // logged.
            PPTask<NotificationCompat.Builder, Notification> pushTask =
                    new PPTask<NotificationCompat.Builder, Notification>(new PPTaskCallback()) {
                        @Override
                        protected Notification doWork(NotificationCompat.Builder builder) throws PPException {
                            return setNotifyView(builder);
                        }

                        @Override
                        protected void onSuccess(Notification notification) {
                            // Remote pushes post with id 0 and local ones with their alarm id, so
                            // local pushes of one type can coexist under different ids while
                            // remote ones replace each other.
                            int notifyId = 0;

                            if (mFrom.equals("local")) notifyId = pushContainer.getAlarmId();
                            notificationManager.notify(notifyTag, notifyId, notification);
                        }

                        @Override
                        protected void onFail(PPException error) {
                            PPLog.e(error.getMessage());
                        }
                    };
            pushTask.execute(builder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    private void setNotifyDefaults(NotificationCompat.Builder builder) {
        builder.setDefaults(pushContainer.getDefaults());

        // Each bit test asks whether the flag is already in the payload's defaults. Example:
        // defaults 3 (DEFAULT_SOUND 1 plus DEFAULT_VIBRATE 2) passes the sound and vibrate tests.
        // The lights test computes 4 | 3 = 7, which is not 3, so it is skipped.
        if ((Notification.DEFAULT_SOUND | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            // A raw resource named gcm_notification_sound in the app replaces the default sound.
            // When it is absent, getIdentifier returns 0 and the system default stays.
            int soundResId = mContext.getResources().getIdentifier("gcm_notification_sound", "raw", mContext.getPackageName());
            if (soundResId != 0) {
                builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundResId));
            }
        }

        if ((Notification.DEFAULT_VIBRATE | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            // Without the VIBRATE permission the vibrate bit is cleared from the defaults, for
            // example 7 becomes 5.
            if (hasPermission(mContext, android.Manifest.permission.VIBRATE)) {
                if (pushContainer.getVibrates() != null) builder.setVibrate(pushContainer.getVibrates());
            } else {
                builder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE);
            }
        }

        if ((Notification.DEFAULT_LIGHTS | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            int[] lights = pushContainer.getLights();
            if (lights != null) {
                // The array is read as colour, on-time in ms and off-time in ms to match
                // setLights, so it must hold at least three values.
                builder.setLights(lights[0], lights[1], lights[2]);
            }
        }
    }

    private void setContentIntent(NotificationCompat.Builder builder) {
        Intent intent = new Intent(mContext, PPPushClickActivity.class);
        intent.putExtra("push_click_info", getPushInfo().toString());

        // FLAG_ONE_SHOT lets the click intent fire once; FLAG_IMMUTABLE is added from M upward.
        final int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is the type's hash, so notifications of one type share a PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its extras with the newest push's info. Tapping an
        // older notification of that type therefore delivers the latest payload.
        int hashCode = pushContainer.getType().hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, hashCode, intent, pendingFlags);
        builder.setContentIntent(pendingIntent);
    }

    private void setNotifyConfigure(NotificationCompat.Builder builder) {
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(pushContainer.isOnGoing());
        builder.setAutoCancel(pushContainer.isAutoCancel());
        builder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        // The same priority also offsets the channel importance in setChannel.
        builder.setPriority(pushContainer.getPriority());
    }

    private Notification setNotifyView(NotificationCompat.Builder builder) {
        builder.setTicker(pushContainer.getTitleForHtml());
        builder.setContentTitle(pushContainer.getTitleForHtml());
        builder.setContentText(pushContainer.getContentForHtml());
        // The small icon is the app's gcm_notification_icon drawable; the large icon comes from
        // the gcm_notification_large_icon drawable through getBitmapByUri.
        builder.setSmallIcon(mContext.getResources().getIdentifier("gcm_notification_icon", "drawable", mContext.getPackageName()));

        Bitmap icon = getBitmapByUri(pushContainer.getGcmNotificationLargeIcon(), "gcm_notification_large_icon");

        // Non-custom pushes use the system big-text layout; custom ones build RemoteViews below.
        if (!pushContainer.isCustomView()) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushContainer.getContentForHtml()));
            builder.setLargeIcon(icon);
        } else {
            Bitmap bitmap;

            // 기본 템플릿
            // Create a new RemoteViews object using the
            //  pp_gcm_notification_normal xml layout file as the layout for
            //  the collapsed view.
            RemoteViews notificationViewCollapsed = new RemoteViews(mContext.getPackageName(),
                    R.layout.pp_gcm_notification_normal);

            // Set the new view title , big message and date values.
            notificationViewCollapsed.setTextViewText(R.id.pp_gcm_normal_title, pushContainer.getTitleForHtml());
            notificationViewCollapsed.setTextViewText(R.id.pp_gcm_normal_content, pushContainer.getContentForHtml());
            // setLong calls setTime(long) on the date view by reflection, so the view in the
            // layout must offer that method.
            notificationViewCollapsed.setLong(R.id.pp_gcm_normal_date, "setTime", System.currentTimeMillis());


            notificationViewCollapsed.setTextColor(R.id.pp_gcm_normal_title, pushContainer.getTitleColor());
            notificationViewCollapsed.setTextColor(R.id.pp_gcm_normal_content, pushContainer.getContentColor());
            notificationViewCollapsed.setTextColor(R.id.pp_gcm_normal_date, pushContainer.getContentColor());

            // 파라미터로 배경 컬러코드를 받도록한다.
            notificationViewCollapsed.setImageViewBitmap(R.id.pp_iv_background, convertColorToBitmap(pushContainer.getNotifyBgColor()));

            // PPBigPicture 템플릿
            // 상단 배경 이미지가 있으면 먼저 기존 방식으로 처리하고, 배경 이미지가 없으면 여기서 끝낸다.
            if (!TextUtils.isEmpty(pushContainer.getNotifyTopBgImageUrl())) {
                // A top background image is drawn into the collapsed view only when a bitmap comes
                // back; if there is also no background image URL, the build returns here.
                bitmap = getBitmapByUri(pushContainer.getNotifyTopBgImageUrl(), null);
                if (bitmap != null)
                    notificationViewCollapsed.setImageViewBitmap(R.id.pp_gcm_expand_big_picture, bitmap);

                if (TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl()))
                    return builder.build();
            }
            bitmap = PPMsgUtil.getDownloadBitmap(PPMsgUtil.newNetworkImgExecutor(), pushContainer.getNotifyBgImageUrl());

            // Custom views are attached only when a background image URL is given. Otherwise the
            // notification keeps only the title, text and icons set above.
            if (!TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl())) {

                // Create a new RemoteViews object using the
                //  pp_notification xml layout file as the layout for
                //  the expanded view.
                RemoteViews notificationViewExpanded = new RemoteViews(mContext.getPackageName(),
                        R.layout.pp_notification);

                // Set the new view title , big message and date values.
                notificationViewExpanded.setTextViewText(R.id.pp_tv_title, pushContainer.getTitleForHtml());
                notificationViewExpanded.setTextViewText(R.id.pp_tv_content, pushContainer.getContentForHtml());
                notificationViewExpanded.setLong(R.id.pp_tv_date, "setTime", System.currentTimeMillis());

                // 다운로드한 배경 이미지를 지정한다.
                notificationViewExpanded.setImageViewBitmap(R.id.pp_iv_picture, bitmap);
                notificationViewExpanded.setViewVisibility(R.id.pp_iv_picture, View.VISIBLE);

                notificationViewExpanded.setInt(R.id.pp_iv_picture , "setBackgroundColor", pushContainer.getNotifyBgColor());

                // From Android 12 (S) the large-icon slots in both layouts are hidden; earlier
                // versions show the large icon in them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    notificationViewCollapsed.setViewVisibility(R.id.pp_gcm_normal_large_icon, View.GONE);
                    notificationViewExpanded.setViewVisibility(R.id.pp_iv_icon, View.GONE);
                } else {
                    notificationViewCollapsed.setImageViewBitmap(R.id.pp_gcm_normal_large_icon, icon);
                    notificationViewExpanded.setImageViewBitmap(R.id.pp_iv_icon, icon);
                }

                builder.setContent(notificationViewCollapsed);

                // The expanded layout is attached only when the download produced a bitmap;
                // otherwise only the collapsed custom view is used.
                if (bitmap != null)
                    builder.setCustomBigContentView(notificationViewExpanded);
            }
        }

        return builder.build();
    }

    private void setChannel(NotificationManager notificationManager, String channelId) {
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        // An existing channel is left untouched, so the importance set when the first message
        // created it stays for later messages. Android does not let an app raise a channel's
        // importance after creation.
        if (notificationChannel != null) return;

        final String channelName = "Game";
        // Priority offsets the importance: with IMPORTANCE_DEFAULT at 3, priority 1 gives 4
        // (IMPORTANCE_HIGH) and -1 gives 2 (IMPORTANCE_LOW).
        final int importance = NotificationManager.IMPORTANCE_DEFAULT + pushContainer.getPriority();

        notificationChannel = new NotificationChannel(channelId, channelName, importance);

        // 채널의 불빛 여부
        notificationChannel.enableLights(true);
        // 채널의 진동 여부
        notificationChannel.enableVibration(true);
        // 잠금 화면 어플리케이션 출력 수준 설정
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        // 채널의 배지 표시 여부
        notificationChannel.setShowBadge(true);
        // 채널 생성
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private Bitmap getBitmapByUri(String imgUrl, String defaultImage) {
        Bitmap bitmapImg = null;
        // Only a non-empty resource name is looked up as a drawable in the app package and
        // decoded; an empty or null name returns null.
        if (!TextUtils.isEmpty(defaultImage)) {
            int icon = mContext.getResources().getIdentifier(
                    defaultImage, "drawable", mContext.getPackageName());
            bitmapImg = BitmapFactory.decodeResource(mContext.getResources(), icon);
        }

        return bitmapImg;
    }


    private Bitmap convertColorToBitmap(int notifyBgColor) {
        Bitmap bitmapImg = null;
        // Builds a 1×1 bitmap of the colour with alpha dropped, since RGB_565 stores none, so
        // 0x80FF0000 becomes opaque red. Colour 0 returns null.
        if(notifyBgColor != 0){
            bitmapImg = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            bitmapImg.setPixel(0,0,android.graphics.Color.rgb(
                    android.graphics.Color.red(notifyBgColor)
                    ,android.graphics.Color.green(notifyBgColor)
                    ,android.graphics.Color.blue(notifyBgColor)));
        }
        return bitmapImg;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
