/*
 * Shows VisionBoardItem entries as square grid cells with an image and a title, and opens
 * ViewVisionBoardActivity with the item's slug on tap. Every bind resizes the cell and sets its
 * column margins by position, since a recycled holder can change column. The cell width subtracts
 * 92 dp from the screen width before halving, so these cells come out narrower than in the planner
 * grid.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Picasso;

import app.core.AppUtils;

import net.brirotix.android.R;
import net.brirotix.android.activities.ViewVisionBoardActivity;
import net.brirotix.android.ui.IranSansTextViewMedium;

import models.VisionBoardItem;

/**
 * Expects a GridLayoutManager, since placeInColumn casts the row's layout params to
 * GridLayoutManager.LayoutParams; any other layout manager would cause a ClassCastException on
 * bind.
 */
public final class VisionBoardAdapter extends RecyclerView.Adapter<VisionBoardAdapter.VisionBoardViewHolder> {

    public final List<VisionBoardItem> items;
    public final Activity activity;

    public VisionBoardAdapter(List<VisionBoardItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public VisionBoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vision_board, parent, false);
        return new VisionBoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VisionBoardViewHolder holder, int position) {
        Picasso.get().load(items.get(position).getImageUrl()).into(holder.previewImage, null);
        holder.titleView.setText(items.get(position).getTitle());
        // Runs on every bind so a recycled holder gets the size and margins of its new column.
        holder.placeInColumn(position);
    }

    public final class VisionBoardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final IranSansTextViewMedium titleView;
        public final ImageView previewImage;

        public VisionBoardViewHolder(View itemView) {
            super(itemView);
            // Clipping is set once per holder on the container view, and only from API 21;
            // placeInColumn clips nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                RelativeLayout contentLayout = (RelativeLayout) itemView.findViewById(R.id.container);
                contentLayout.setClipToOutline(true);
            }

            titleView = (IranSansTextViewMedium) itemView.findViewById(R.id.txtTitle);
            previewImage = (ImageView) itemView.findViewById(R.id.imgPreview);
            itemView.setOnClickListener(this);
        }

        /**
         * Sizes the cell and sets the margins of its column, which is known only once it is bound.
         */
        public final void placeInColumn(int position) {
            RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            // Parity picks the column: position 4 gives 4 % 2 == 0, the first column.
            boolean isSecondColumn = (position % 2 == 1);
            int outerMargin = (int) AppUtils.dpToPx(activity, 10);
            int innerMargin = (int) AppUtils.dpToPx(activity, 10);
            int verticalMargin = (int) AppUtils.dpToPx(activity, 5);
            int width, height;
            // Square cell sized to half of the screen width minus the paddings
            width = height = (int)(
                    (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 92)) / 2f);
            // Example: with getScreenWidth at 1080 and dpToPx(activity, 92) at 276, each side is
            // (1080 - 276) / 2 = 402; the int cast drops any fraction from the float division.
            RecyclerView.LayoutParams params = (GridLayoutManager.LayoutParams) rootLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            // The second column takes outerMargin on the left and innerMargin on the right, and
            // the first column the reverse, with 5 dp above and below.
            if (isSecondColumn) {
                params.setMargins(outerMargin, verticalMargin, innerMargin, verticalMargin);
            } else {
                params.setMargins(innerMargin, verticalMargin, outerMargin, verticalMargin);
            }
            // Reassigning the params makes the row lay out again at the new size.
            rootLayout.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            Context context = activity;
            // Only the slug is passed; ViewVisionBoardActivity gets nothing else from the item.
            String slug = items.get(getAdapterPosition()).getSlug();
            Intent intent = new Intent(context, ViewVisionBoardActivity.class);
            intent.putExtra("slug", slug);
            context.startActivity(intent);
        }
    }
}
