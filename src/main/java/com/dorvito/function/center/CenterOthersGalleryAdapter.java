/*
 * Adapts a list of Gallery entries into image tiles for a RecyclerView. Each bound tile loads its
 * photo from a remote path through Universal Image Loader, and a tap on a tile reports the view
 * and its position to an optional listener. The constructor casts the Context to
 * CenterUserInfoActivity, so the adapter can only be created from that activity.
 */
package com.dorvito.function.center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.main.model.Gallery;
import com.dorvito.util.ImageDefaultLoaderBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CenterOthersGalleryAdapter extends RecyclerView.Adapter<CenterOthersGalleryAdapter.GalleryViewHolder> {
    private OnItemClickListener onItemClickListener;
    /**
     * A single loader per adapter, configured by ImageDefaultLoaderBuilder and shared by all
     * tiles.
     */
    private ImageLoader loader = new ImageDefaultLoaderBuilder().builder();
    /**
     * The list is kept by reference, so changes to it show up once the adapter is notified.
     */
    List<Gallery> mDataGallery;

    CenterUserInfoActivity mActivity;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CenterOthersGalleryAdapter(Context context, List<Gallery> mDataGallery) {
        // Any Context that is not a CenterUserInfoActivity makes this cast throw
        // ClassCastException.
        this.mActivity = ((CenterUserInfoActivity) context);
        this.mDataGallery = mDataGallery;
    }

    @Override
    public int getItemCount() {
        return mDataGallery.size();
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Gallery gallery = mDataGallery.get(position);
        // Appends the entry's filePath to the fixed server base, then loads the image into the
        // tile using the shared default display options.
        loader.displayImage("http://app.photo-server.example/images" + gallery.filePath, holder.mIv, ImageDefaultLoaderBuilder.getDefaultOptions());
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params, with attachToRoot false because
        // RecyclerView attaches the view itself.
        GalleryViewHolder holder = new GalleryViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_fragment4_gallery, parent, false));
        return holder;
    }

    private void getPhotoFromServer(GalleryViewHolder holder, String filePath) {

    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIv;

        public GalleryViewHolder(final View itemView) {
            super(itemView);
            mIv = (ImageView) itemView.findViewById(R.id.iv_fragment4_gallery_item);
            // The listener is checked at click time, so it may be set after holders exist.
            // getLayoutPosition is also read then, so the position stays correct after the holder
            // is recycled.
            mIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        int position = getLayoutPosition();
                        onItemClickListener.onItemClick(itemView, position);
                    }
                }
            });
        }
    }

    /**
     * Callback receiving the tapped item view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
