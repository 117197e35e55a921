/*
 * Lays out PlannerItem entries as square grid cells with an image and a date, and opens
 * ViewPlannerActivity with the item's slug on tap. Every bind sets the cell's size and column
 * margins through placeInColumn, since a recycled holder can move between columns. The date shown
 * depends on the shared AppSettings.gregorianDate flag.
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

import config.AppSettings;
import app.core.AppUtils;
import models.PlannerItem;

import net.brirotix.android.R;
import net.brirotix.android.activities.ViewPlannerActivity;
import net.brirotix.android.ui.IranSansTextViewMedium;

/**
 * Assumes a two-column GridLayoutManager: placeInColumn casts the row's layout params to
 * GridLayoutManager.LayoutParams and picks the column from position parity.
 */
public final class PlannerAdapter extends RecyclerView.Adapter<PlannerAdapter.PlannerViewHolder> {

    public final List<PlannerItem> items;
    public final Activity activity;

    public PlannerAdapter(List<PlannerItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PlannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_planner, parent, false);
        return new PlannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlannerViewHolder holder, int position) {
        Picasso.get().load(items.get(position).getImageUrl()).into(holder.previewImage, null);
        // With gregorianDate set, shows the part of getDateTime before its first space; otherwise
        // it shows getDate. Dashes in either become slashes, so a "yyyy-MM-dd" part shows as
        // "yyyy/MM/dd".
        holder.dateView.setText(
                (AppSettings.gregorianDate ? items.get(position).getDateTime().split(" ")[0] : items.get(position).getDate())
                        .replace("-", "/"));
        // Must run on every bind, because the column follows the position, not the holder.
        holder.placeInColumn(position);
    }

    public final class PlannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final IranSansTextViewMedium dateView;
        public final ImageView previewImage;

        public PlannerViewHolder(View itemView) {
            super(itemView);
            dateView = (IranSansTextViewMedium) itemView.findViewById(R.id.txtDate);
            previewImage = (ImageView) itemView.findViewById(R.id.imgPreview);
            itemView.setOnClickListener(this);
        }

        /**
         * Sizes the cell and sets the margins of its column, which is known only once it is bound.
         */
        public final void placeInColumn(int position) {
            RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            // Even positions go in the first column and odd ones in the second; position 3 gives 3
            // % 2 == 1, the second column.
            boolean isSecondColumn = (position % 2 == 1);
            int outerMargin = (int) AppUtils.dpToPx(activity, 10);
            int innerMargin = (int) AppUtils.dpToPx(activity, 10);
            int verticalMargin = (int) AppUtils.dpToPx(activity, 5);
            int width, height;
            // Square cell sized to half of the screen width minus the paddings
            width = height = (int)(
                    (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 52)) / 2f);
            // Example: if getScreenWidth returns 1080 and dpToPx(activity, 52) returns 156, the
            // cell is (1080 - 156) / 2 = 462 wide and tall. The cast throws ClassCastException
            // when the params are not GridLayoutManager ones.
            RecyclerView.LayoutParams params = (GridLayoutManager.LayoutParams) rootLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            // The second column gets outerMargin on the left and innerMargin on the right, the
            // first the reverse; with both at 10 dp the two cases give equal margins.
            if (isSecondColumn) {
                params.setMargins(outerMargin, verticalMargin, innerMargin, verticalMargin);
            } else {
                params.setMargins(innerMargin, verticalMargin, outerMargin, verticalMargin);
            }
            // Setting the params back requests a layout pass with the new size and margins.
            rootLayout.setLayoutParams(params);

            // Clipping is applied again on each bind here, and only from API 21.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                rootLayout.setClipToOutline(true);
                previewImage.setClipToOutline(true);
            }
        }

        @Override
        public void onClick(View v) {
            Context context = activity;
            // The slug is the only extra ViewPlannerActivity receives.
            String slug = items.get(getAdapterPosition()).getSlug();
            Intent intent = new Intent(context, ViewPlannerActivity.class);
            intent.putExtra("slug", slug);
            context.startActivity(intent);
        }
    }
}
