/*
 * Lists Help entries by title with an unread marker and opens the tapped one in
 * WebBrowserActivity. The page url is built from a fixed server base, the item's slug and the
 * api_key from the default preferences. The item is then marked read and its row rebound, so the
 * marker disappears.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.Help;

import net.brirotix.android.R;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.ui.IranSansTextViewMedium;

public final class HelpAdapter extends RecyclerView.Adapter {

    // region Local Fields

    public final List<Help> items;
    /**
     * Used to read the preferences and start the browser screen on a tap.
     */
    public final Activity activity;

    // endregion

    // region Constructors

    public HelpAdapter(List<Help> items, Activity activity) {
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
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_help, parent, false);
        return new HelpAdapter.HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates HelpViewHolder.
        final HelpAdapter.HelpViewHolder helpViewHolder = (HelpAdapter.HelpViewHolder) holder;
        helpViewHolder.titleText.setText(items.get(position).getTitle());
        helpViewHolder.unreadView.setVisibility(items.get(position).isUnread() ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region View Holder

    public final class HelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // region UI Fields

        public final IranSansTextViewMedium titleText;
        public final View unreadView;

        // endregion

        // region Constructors

        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Views are looked up by id in row_help; the title id differs from the other row
            // layouts.
            titleText = itemView.findViewById(R.id.txtHelpTitle);
            unreadView = itemView.findViewById(R.id.viewUnread);
        }

        // endregion

        // region Overridden Methods

        @Override
        public void onClick(View view) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().apply();
            // Slug "s" and key "K" give the base followed by "s?api_token=K". With no stored key,
            // api_token is left empty. The last argument of startWithRedirect is true, as for the
            // drawer's sources entry.
            String url = "https://www.mindful.example/api/v1/mono/" +
                    items.get(getAdapterPosition()).getSlug() + "?api_token=" +
                    sharedPreferences.getString("api_key", "");
            WebBrowserActivity.startWithRedirect(activity,
                    items.get(getAdapterPosition()).getTitle(), url, true);
            // markAsRead changes the shared item, and notifyItemChanged rebinds only this row,
            // which hides its unread marker.
            items.get(getAdapterPosition()).markAsRead();
            notifyItemChanged(getAdapterPosition());
        }

        // endregion
    }

    // endregion
}
