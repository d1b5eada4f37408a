/*
 * Binds a list of push notifications into cards for a RecyclerView, showing each one's title, text
 * and icons, and reports binds and clicks to a listener. The adapter learns its Context in
 * onAttachedToRecyclerView. The inner view holder reads that Context, the list and the listener
 * from the enclosing adapter, so holders can only be created once the adapter is attached.
 * setNotifications replaces the list and triggers a full rebind.
 */
package com.renrovel.cast.View.Messages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class IncomingMessageAdapter extends RecyclerView.Adapter {
    /**
     * Receives onItemBound after each bind, which bindNotification skips when it is null; onClick
     * calls it directly.
     */
    private NotificationAdapterListener listener;
    private List<PushNotification> notifications;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotification((NotificationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setNotifications(final List<PushNotification> notifications) {
        this.notifications = notifications;

        notifyDataSetChanged();
    }

    public IncomingMessageAdapter(final NotificationAdapterListener listener) {
        this.listener = listener;

    }

    public NotificationViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.view_notification_message, parent, false);
        final NotificationViewHolder holder = new NotificationViewHolder(view);

        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Must be set before any holder is created, since NotificationViewHolder and
        // bindNotification both read it for window metrics and the package manager.
        this.context = recyclerView.getContext();
    }

    public void bindNotification(final NotificationViewHolder holder, final int position) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int screenH = metrics.heightPixels;
        int screenW = metrics.widthPixels;

        // The last item spans the full screen width with wrapped height, while every other item
        // takes 80% of the width and the parent's height. Example: on a 1080 px wide screen,
        // earlier items are 864 px wide and the last is 1080 px.
        if (position == notifications.size() - 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100 * screenW / 100,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.rootLayout.setLayoutParams(params);

        } else {
            holder.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(80 * screenW / 100,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        PushNotification notification = notifications.get(position);
        holder.nickNameView.setText(notification.getTitle());
        holder.contentView.setText(notification.getText());

        Drawable appIcon;
        String packageName = notification.getPackageName();
        // A failed icon lookup is swallowed, leaving both icon views with whatever a recycled
        // holder showed before, and the bind still reaches the listener.
        try {
            appIcon = context.getPackageManager().getApplicationIcon
                    (packageName != null ? packageName : null);

            // With a large icon, that bitmap becomes the main image and the app icon shows as a
            // badge; otherwise the app icon takes the main image.
            if (notifications.get(position).getLargeIcon() != null) {
                holder.sourceIconView.setImageBitmap(notification.getLargeIcon());
                holder.appIconView.setImageDrawable(appIcon);
                holder.appIconView.setVisibility(View.VISIBLE);
            } else {
                // The app badge is hidden; a later bind with a large icon shows it again.
                holder.appIconView.setVisibility(View.INVISIBLE);
                holder.sourceIconView.setImageDrawable(appIcon);
            }

        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
        }


        if (listener != null) {
            listener.onItemBound(position);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setNotifications has supplied a list.
        return notifications != null ? notifications.size() : 0;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nickNameView;
        private TextView contentView;
        private CircleImageView sourceIconView;
        private CircleImageView appIconView;
        private RelativeLayout rootLayout;

        public NotificationViewHolder(final View view) {
            super(view);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            int screenH = metrics.heightPixels;
            int screenW = metrics.widthPixels;

            view.setOnClickListener(this);
            this.rootLayout = (RelativeLayout) view.findViewById(R.id.message_root_layout);

            // Gives every new holder the 80% width as a default; bindNotification replaces it for
            // the last position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    80 * screenW / 100,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            this.rootLayout.setLayoutParams(params);


            this.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            this.contentView = (TextView) view.findViewById(R.id.text_incoming_message_content);
            this.sourceIconView = (CircleImageView) view.findViewById(R.id.icon_incoming_message_source);
            this.appIconView = (CircleImageView) view.findViewById(R.id.icon_incoming_message_app);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition resolves the item at click time, so the notification sent matches
            // the holder's current binding.
            listener.onNotificationClicked(notifications.get(getAdapterPosition()));
        }
    }

    /**
     * Implemented by the adapter's owner to learn which positions were bound and which
     * notification was tapped.
     */
    public interface NotificationAdapterListener {
        public void onItemBound(int position);

        public void onNotificationClicked(PushNotification pushNotification);
    }
}
