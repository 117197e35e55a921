/*
 * Shows inbox messages with an image, title, date and unread marker, and opens a tapped message's
 * url in WebBrowserActivity. The click handler builds a url carrying the stored api_key, but uses
 * it only when NotificationService.isApiUrl accepts the message url; other urls open unchanged.
 * Binding uses the same date rule as the challenge list. Tapping marks the item read and rebinds
 * that row.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Picasso;

import config.AppSettings;

import models.InboxItem;

import net.brirotix.android.R;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.gcm.NotificationService;
import net.brirotix.android.ui.IranSansTextViewMedium;
import net.brirotix.android.ui.IranSansTextViewNormal;

public final class InboxAdapter extends RecyclerView.Adapter {

    // region Local Fields

    public final List<InboxItem> items;
    public final Activity activity;

    // endregion

    // region Constructors

    public InboxAdapter(List<InboxItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    // endregion

    // region Overridden Methods

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity's inflater rather than the parent's context.
        final View view = LayoutInflater.from(activity).inflate(R.layout.row_inbox, parent, false);
        return new InboxAdapter.InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final InboxAdapter.InboxViewHolder inboxViewHolder = (InboxAdapter.InboxViewHolder) holder;
        // Picasso loads asynchronously, and a new load into the same ImageView replaces its
        // earlier request, so a recycled row gets this item's image.
        Picasso.get().load(items.get(position).getImageUrl()).into(inboxViewHolder.imageView, null);
        inboxViewHolder.titleText.setText(items.get(position).getTitle());
        // With gregorianDate set, the date part before the first space of getDateTime is shown,
        // otherwise getDate. Either way dashes become slashes, so "yyyy-MM-dd" shows as
        // "yyyy/MM/dd".
        String displayedDate = AppSettings.gregorianDate ?
                items.get(position).getDateTime().split(" ")[0]
                : items.get(position).getDate();
        inboxViewHolder.dateText.setText(displayedDate.replace("-", "/"));
        inboxViewHolder.unreadView.setVisibility(items.get(position).isUnread() ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region View Holder

    public final class InboxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // region UI Fields

        public final ImageView imageView;
        public final IranSansTextViewMedium titleText;
        public final IranSansTextViewNormal dateText;
        public final View unreadView;

        // endregion

        // region Constructors

        public InboxViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgPreview);
            titleText = itemView.findViewById(R.id.txtTitle);
            dateText = itemView.findViewById(R.id.txtDate);
            unreadView = itemView.findViewById(R.id.viewUnread);
            // setClipToOutline exists only from API 21; older devices show the image unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setClipToOutline(true);
            }
            itemView.setOnClickListener(this);
        }

        // endregion

        // region Overridden Methods

        @Override
        public void onClick(View view) {
            // The url is read at click time from the item at the holder's current position.
            String webUrl = items.get(getAdapterPosition()).getUrl();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().apply();
            // The separator depends on whether a query is already present: "a/b" gives
            // "a/b?api_token=K" and "a/b?x=1" gives "a/b?x=1&api_token=K".
            String redirectUrl = webUrl + (webUrl.contains("?") ? "&" : "?") + "api_token=" +
                    sharedPreferences.getString("api_key", "");
            // Only the app's own server gets the token; a link to any other host opens as it is.
            if (!NotificationService.isApiUrl(webUrl)) redirectUrl = webUrl;
            // The last flag is false here, unlike the help and sources pages, which pass true.
            WebBrowserActivity.startWithRedirect(activity,
                    items.get(getAdapterPosition()).getTitle(), redirectUrl, false);
            // markAsRead changes the shared item, and notifyItemChanged rebinds only this row so
            // its unread marker hides.
            items.get(getAdapterPosition()).markAsRead();
            notifyItemChanged(getAdapterPosition());
        }

        // endregion
    }

    // endregion
}
