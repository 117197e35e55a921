/*
 * Binds a list of Audio items into rows that show an image, a title, an unread marker and either a
 * play or a lock icon, and opens PlayerActivity when an unlocked row is tapped. An item counts as
 * locked when its audio URL is null, empty or the literal text "null". onBindViewHolder and
 * onClick each apply this same test, so the two must change together. A click on an unlocked row
 * sets the shared AppSettings.shouldLoadNewAudio flag from the state of PlayerService.instance,
 * then starts the player, marks the item read and re-binds its row.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Picasso;

import config.AppSettings;
import app.core.AppUtils;
import models.Audio;

import net.brirotix.android.R;
import net.brirotix.android.activities.PlayerActivity;
import net.brirotix.android.services.PlayerService;
import net.brirotix.android.ui.IranSansTextViewLight;

/** Recycler adapter for displaying audio items */
public final class MeditationMusicAdapter
        extends RecyclerView.Adapter<MeditationMusicAdapter.MeditationMusicViewHolder> {

    /**
     * Read by position in both binding and clicks; the adapter keeps this reference, so changes to
     * the list need a matching notify call to show on screen.
     */
    public final List<Audio> items;
    /**
     * Passed unchanged to PlayerActivity as the "albumTitle" extra for every row.
     */
    public final String albumTitle;
    /**
     * Used as the Context for the lock drawable and for starting PlayerActivity, and handed to the
     * upgrade popup.
     */
    public final Activity activity;

    public MeditationMusicAdapter(
            final List<Audio> items,
            final String albumTitle,
            final Activity activity
    ) {
        this.items = items;
        this.albumTitle = albumTitle;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MeditationMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_meditation_music, parent, false);
        return new MeditationMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MeditationMusicViewHolder holder, int position) {
        Picasso.get().load(items.get(position).getImageUrl()).into(holder.previewImage, null);
        holder.titleView.setText(items.get(position).getTitle());
        final String audioUrl = items.get(position).getAudioUrl();
        // A missing URL means locked, and the literal "null" counts as missing. Example: a URL of
        // "null" hides the play icon and shows the lock icon over the lock background.
        boolean isLocked = audioUrl == null || audioUrl.equals("") || audioUrl.equals("null");
        holder.playIcon.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        holder.lockIcon.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        // The marker follows isUnread, which onClick clears through markAsRead.
        holder.unreadIndicator.setVisibility(items.get(position).isUnread() ? View.VISIBLE : View.GONE);

        // The background is set in both branches because a recycled holder may still carry the
        // lock background from an earlier locked item.
        if (!isLocked) {
            holder.imageLayout.setBackground(null);
        } else {
            holder.imageLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.lock_background));
        }
    }

    /**
     * An inner class, so clicks can reach the adapter's items, activity, albumTitle and
     * notifyItemChanged.
     */
    public final class MeditationMusicViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final IranSansTextViewLight titleView;
        public final ImageView previewImage;
        public final ImageView playIcon;
        public final RelativeLayout imageLayout;
        public final ImageView lockIcon;
        public final View unreadIndicator;

        public MeditationMusicViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);
            RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            titleView = (IranSansTextViewLight) itemView.findViewById(R.id.txtTitle);
            previewImage = (ImageView) itemView.findViewById(R.id.imgPreview);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.imgLayout);
            lockIcon = (ImageView) itemView.findViewById(R.id.imgLock);
            playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);
            unreadIndicator = itemView.findViewById(R.id.viewUnread);

            // setClipToOutline exists from API 21, so on older versions these views draw
            // unclipped.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                rootLayout.setClipToOutline(true);
                imageLayout.setClipToOutline(true);
                previewImage.setClipToOutline(true);
            }
        }

        @Override
        public void onClick(View v) {
            String audioUrl = items.get(getAdapterPosition()).getAudioUrl();

            // This is the same locked test as in onBindViewHolder; a locked row shows the upgrade
            // popup and starts nothing.
            if (audioUrl == null || audioUrl.equals("") || audioUrl.equals("null")) {
                AppUtils.showUpgradePopup(activity);
                return;
            }

            final PlayerService instance = PlayerService.instance;
            // True only when a PlayerService instance exists and its audioUrls list lacks this
            // URL; with no running instance the flag is false.
            AppSettings.shouldLoadNewAudio = (instance != null) && !instance.audioUrls.contains(audioUrl);

            Context context = activity;
            String title = items.get(getAdapterPosition()).getTitle();
            audioUrl = items.get(getAdapterPosition()).getAudioUrl();
            String posterUrl = items.get(getAdapterPosition()).getImageUrl();
            // posterUrl and previewImage both carry the item's image URL.
            String previewImage = items.get(getAdapterPosition()).getImageUrl();
            String albumTitle = MeditationMusicAdapter.this.albumTitle;
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("audioUrl", audioUrl);
            intent.putExtra("posterUrl", posterUrl);
            intent.putExtra("previewImage", previewImage);
            intent.putExtra("albumTitle", albumTitle);
            context.startActivity(intent);

            // Marking the item read and then notifying this position re-runs onBindViewHolder,
            // which hides the unread marker.
            items.get(getAdapterPosition()).markAsRead();
            notifyItemChanged(getAdapterPosition());
        }
    }
}
