/*
 * Shows meditations as square cards in a two-column grid and opens ViewMeditationActivity for the
 * tapped one, with its slug as the "slug" extra. Each bind loads the image with Picasso and sets
 * the title and unread marker. It then calls placeInColumn, which sizes the card from the screen
 * width and sets margins by column. placeInColumn casts the row's layout params to
 * GridLayoutManager.LayoutParams, so the list must use a GridLayoutManager.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Picasso;

import app.core.AppUtils;

import models.Meditation;

import net.brirotix.android.R;
import net.brirotix.android.activities.ViewMeditationActivity;
import net.brirotix.android.ui.IranSansTextViewMedium;

public final class MeditationAdapter extends RecyclerView.Adapter {

    // region Local Fields

    public final List<Meditation> items;
    public final Activity activity;

    // endregion

    // region Constructors

    public MeditationAdapter(List<Meditation> items, Activity activity) {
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
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_meditation, parent, false);
        return new MeditationAdapter.MeditationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MeditationAdapter.MeditationViewHolder meditationViewHolder = (MeditationAdapter.MeditationViewHolder) holder;
        Picasso.get().load(items.get(position).getImageUrl()).into(meditationViewHolder.imageView, null);
        meditationViewHolder.titleText.setText(items.get(position).getTitle());
        meditationViewHolder.unreadView.setVisibility(items.get(position).isUnread() ? View.VISIBLE : View.GONE);
        // Called on every bind because a recycled holder can move to a different position and
        // column.
        meditationViewHolder.placeInColumn(position);
    }

    // endregion

    // region View Holder

    public final class MeditationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // region UI Fields

        public final ImageView imageView;
        public final IranSansTextViewMedium titleText;
        public final View unreadView;

        // endregion

        // region Constructors

        public MeditationViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgPreview);
            titleText = itemView.findViewById(R.id.txtTitle);
            unreadView = itemView.findViewById(R.id.viewUnread);
            itemView.setOnClickListener(this);
        }

        /**
         * Sizes the cell and sets the margins of its column, which is known only once it is bound.
         */
        public final void placeInColumn(int position) {
            RelativeLayout rootLayout = itemView.findViewById(R.id.rootLayout);
            // Odd positions get 10dp on the left and none on the right; even positions get the
            // reverse. Both get 5dp above and below. This assumes two columns filled in order.
            boolean isOnRight = position % 2 == 1;
            int margin = (int) AppUtils.dpToPx(activity, 10);
            int halfMargin = (int) AppUtils.dpToPx(activity, 5);
            // Card side = (screen width - 70dp) / 2. For example, on a 720px screen at density 2,
            // 70dp is 140px, so each card is (720-140)/2 = 290px.
            float desiredSize = (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 70)) / 2;
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) rootLayout.getLayoutParams();
            // Width and height get the same value, which keeps every card square.
            params.width = params.height = (int) desiredSize;
            if (isOnRight) {
                params.setMargins(margin, halfMargin, 0, halfMargin);
            } else {
                params.setMargins(0, halfMargin, margin, halfMargin);
            }
            // Setting the params again makes the row lay out with the new size and margins.
            rootLayout.setLayoutParams(params);
            // setClipToOutline exists only from API 21; older devices draw the card and image
            // unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootLayout.setClipToOutline(true);
                imageView.setClipToOutline(true);
            }
        }

        // endregion

        // region Overridden Methods

        @Override
        public void onClick(View view) {
            // The slug is read at click time from the item at the holder's current position and is
            // the only data passed to the next screen.
            String slug = items.get(getAdapterPosition()).getSlug();
            Intent intent = new Intent(activity, ViewMeditationActivity.class);
            intent.putExtra("slug", slug);
            activity.startActivity(intent);
            // markAsRead changes the shared item, and notifyItemChanged rebinds only this row,
            // which hides its unread marker.
            items.get(getAdapterPosition()).markAsRead();
            notifyItemChanged(getAdapterPosition());
        }

        // endregion
    }

    // endregion
}
