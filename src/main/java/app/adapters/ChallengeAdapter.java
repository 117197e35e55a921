/*
 * Shows a list of Challenge items as cards in a RecyclerView and handles taps on them.
 * onBindViewHolder fills one row from the item at its position: a Picasso-loaded preview, a joined
 * badge, title, date, description, a lock overlay and an unread marker. A tap on a challenge with
 * no usable url shows the upgrade popup. Any other tap opens the url in WebBrowserActivity with
 * the stored api_key appended, then marks the item read and rebinds that row. Items are mutated in
 * place, so the unread state changed on a tap is what the next bind shows.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Picasso;

import config.AppSettings;

import app.core.AppUtils;

import models.Challenge;

import net.brirotix.android.R;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.ui.IranSansTextViewLight;
import net.brirotix.android.ui.IranSansTextViewMedium;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive typed as RecyclerView.ViewHolder and
 * onBindViewHolder has to cast them.
 */
public final class ChallengeAdapter extends RecyclerView.Adapter {

    // region Local Fields

    public final List<Challenge> items;
    /**
     * Used to show the upgrade popup, read the preferences and start the browser screen from a row
     * tap.
     */
    public final Activity activity;

    // endregion

    // region Constructors

    public ChallengeAdapter(List<Challenge> items, Activity activity) {
        // The list is stored as given, not copied, and rows index into it by adapter position.
        // Changes the owner makes to it appear only after a matching notify call.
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
        // attachToRoot is false because RecyclerView adds the row to itself; the parent is passed
        // only so the row's layout params are resolved.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_challenge, parent, false);
        return new ChallengeAdapter.ChallengeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ChallengeViewHolder.
        final ChallengeViewHolder challengeViewHolder = (ChallengeViewHolder) holder;
        // Picasso loads asynchronously; a new load into the same ImageView replaces its earlier
        // request, so a recycled row does not end up with the previous item's image. The null
        // argument means no callback.
        Picasso.get().load(items.get(position).getImageUrl()).into(challengeViewHolder.previewImage, null);
        challengeViewHolder.joinedLayout.setVisibility(items.get(position).isJoined() ? View.VISIBLE : View.GONE);
        challengeViewHolder.titleText.setText(items.get(position).getTitle());
        // With gregorianDate set, the text before the first space of getDateTime is used, so
        // "yyyy-MM-dd HH:mm:ss" gives "yyyy-MM-dd". Otherwise getDate is used unchanged.
        String displayedDate = AppSettings.gregorianDate ?
                items.get(position).getDateTime().split(" ")[0]
                : items.get(position).getDate();
        // Dashes become slashes only for display, so "yyyy-MM-dd" shows as "yyyy/MM/dd".
        challengeViewHolder.timeText.setText(displayedDate.replace("-", "/"));
        challengeViewHolder.descriptionText.setText(items.get(position).getDescription());
        // A url that is null, empty or the literal text "null" counts as locked. onClick repeats
        // the same test to choose between the upgrade popup and the browser, so the two checks
        // must change together.
        boolean isLocked = items.get(position).getUrl() == null ||
                items.get(position).getUrl().equals("") ||
                items.get(position).getUrl().equals("null");
        challengeViewHolder.lockLayout.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        challengeViewHolder.unreadView.setVisibility(items.get(position).isUnread() ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region View Holder

    public final class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // region UI Fields

        public final ImageView previewImage;
        public final RelativeLayout joinedLayout;
        public final RelativeLayout lockLayout;
        public final IranSansTextViewMedium titleText;
        public final IranSansTextViewLight timeText;
        public final IranSansTextViewLight descriptionText;
        public final View unreadView;

        // endregion

        // region Constructors

        public ChallengeViewHolder(@NonNull View itemView) {
            super(itemView);
            joinedLayout = itemView.findViewById(R.id.JoinedLayout);
            lockLayout = itemView.findViewById(R.id.lockLayout);
            previewImage = itemView.findViewById(R.id.imgPreview);
            titleText = itemView.findViewById(R.id.txtTitle);
            timeText = itemView.findViewById(R.id.txtTime);
            descriptionText = itemView.findViewById(R.id.txtDescription);
            unreadView = itemView.findViewById(R.id.viewUnread);
            // The whole row is the click target. onClick looks up the item at the holder's current
            // adapter position, not the one it was bound with.
            itemView.setOnClickListener(this);
            // setClipToOutline exists only from API 21, so on older devices the preview and lock
            // overlay are drawn unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                previewImage.setClipToOutline(true);
                lockLayout.setClipToOutline(true);
            }
        }

        // endregion

        // region Overridden Methods

        @Override
        public void onClick(View view) {
            // The url is read again at click time, so the decision follows the list as it is now.
            String url = items.get(getAdapterPosition()).getUrl();
            if (url == null || url.equals("") || url.equals("null")) {
                //upgrade
                AppUtils.showUpgradePopup(activity);
            } else {
                // Reads the app's default preferences file, named after the package with
                // "_preferences". If no api_key is stored, the token is an empty string.
                SharedPreferences sharedPreferences = activity.getSharedPreferences(
                        activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                sharedPreferences.edit().apply();
                // The token and the dont_show_modal flag are always joined with "?". For example,
                // url "u" with key "K" becomes "u?api_token=K&dont_show_modal=true".
                String redirectUrl = url + "?api_token=" +
                        sharedPreferences.getString("api_key", "") +
                        "&dont_show_modal=true";
                WebBrowserActivity.start(activity,
                        items.get(getAdapterPosition()).getTitle(), redirectUrl);
                // markAsRead changes the shared item, and notifyItemChanged rebinds only this row,
                // which hides its unread marker.
                items.get(getAdapterPosition()).markAsRead();
                notifyItemChanged(getAdapterPosition());
            }
        }

        // endregion
    }
    // endregion
}
