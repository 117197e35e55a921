/*
 * Shows Motivational items as rows of image, title and unread marker, and on tap opens the item's
 * URL in WebBrowserActivity. Before opening, the click appends the stored api_key preference as an
 * api_token query parameter. It then marks the item read and re-binds its row so the marker
 * disappears.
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

import models.Motivational;

import net.brirotix.android.R;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.ui.IranSansTextViewMedium;

/** Recycler adapter for displaying motivational items */
public final class MotivationalAdapter
        extends RecyclerView.Adapter<MotivationalAdapter.MotivationalViewHolder> {

    /**
     * Read by position in both onBindViewHolder and onClick; the adapter keeps this reference
     * rather than a copy.
     */
    public final List<Motivational> items;
    public final Activity activity;

    public MotivationalAdapter(
            final List<Motivational> items,
            final Activity activity
    ) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MotivationalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_motivational, parent, false);
        return new MotivationalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MotivationalViewHolder holder, int position) {
        Picasso.get().load(items.get(position).getImageUrl()).into(holder.previewImage, null);
        holder.titleView.setText(items.get(position).getTitle());
        // The marker tracks isUnread, which onClick clears via markAsRead.
        holder.unreadIndicator.setVisibility(items.get(position).isUnread() ? View.VISIBLE : View.GONE);
    }

    public final class MotivationalViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final ImageView previewImage;
        public final IranSansTextViewMedium titleView;
        public final View unreadIndicator;

        public MotivationalViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.imgPreview);
            titleView = (IranSansTextViewMedium) itemView.findViewById(R.id.txtTitle);
            unreadIndicator = itemView.findViewById(R.id.viewUnread);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            // setClipToOutline is API 21 and up, so older devices skip the clipping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                previewImage.setClipToOutline(true);
            }
        }

        @Override
        public void onClick(View v) {
            final String url = items.get(getAdapterPosition()).getUrl();

            Context context = activity;
            // Opens, in private mode, the file named after the package with "_preferences"
            // appended, the same name Android uses for default shared preferences.
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            editor.apply();
            // Builds url + "?api_token=" + key. When no api_key is stored, getString returns the
            // empty default, so the URL ends in "?api_token=".
            final String updatedUrl = (url + "?api_token=" + preferences.getString("api_key", ""));

            WebBrowserActivity.start(
                    activity, items.get(getAdapterPosition()).getTitle(), updatedUrl
            );
            // Marking the item read before notifyItemChanged lets the re-bind hide the unread
            // marker.
            items.get(getAdapterPosition()).markAsRead();
            notifyItemChanged(getAdapterPosition());
        }
    }
}
