/*
 * Lists City cards in an ArrayAdapter. Each row's image is decoded from a drawable resource off
 * the main thread and downsampled toward 100x100. loadBitmap puts into the ImageView an
 * AsyncDrawable that weakly refers to its BitmapWorkerTask. A recycled row can then find its
 * pending task and cancel it if it targets another resource, and a finished task sets its bitmap
 * only if it is still the view's task. Tapping a row passes its City through Navigator to
 * TripsCityListActivity.
 */
package com.brivebex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brivebex.R;
import com.brivebex.TripsCityListActivity;
import com.brivebex.model.City;

import navigator.Navigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<City> {
    private Context context;
    private ArrayList<City> data = new ArrayList<>();
    /**
     * One holder field is shared across getView calls; it points to the row bound most recently.
     */
    private CityView holder;

	public CityAdapter(Context context, ArrayList<City> data) {
		super(context, R.layout.city_card_rows, data);
		this.context = context;
		this.data = data;
	}

    // Largest power of two that keeps both halved dimensions above the requested size.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        // Example: a 400x300 image with a 100x100 request gives halves 200 and 150. 200/1 and
        // 150/1 both exceed 100, so the size doubles to 2; then 200/2 = 100 is not above 100, and
        // 2 is returned. An image within both limits returns 1.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options without allocating pixels, so
        // the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    class CityView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        private City city;
        private ImageView imageView;

        public CityView(View itemView) {
            super(itemView);
            mView = itemView;
            mView.setOnClickListener(this);
            imageView = (ImageView) mView.findViewById(R.id.img);
        }

        @Override
        public void onClick(View v) {
            // A holder whose city is not yet set ignores the tap. Otherwise the City goes through
            // Navigator to TripsCityListActivity, which reads it back in onCreate.
            if (city != null)
                Navigator.from(context).put(city).start(TripsCityListActivity.class);
        }
	}

    // Cancels a running task for another resource; returns false if the same resource is already loading.
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            if (bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Any other drawable, including a finished bitmap, means there is no pending task.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder drawable does not keep a finished or cancelled task reachable.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, BitmapWorkerTask bitmapWorkerTask) {
            // Built without a bitmap, so the view shows nothing until the task delivers.
            super(res);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Weak, so a pending decode does not hold on to a row's view.
         */
        private final WeakReference<ImageView> imageViewReference;
        private int data = 0;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            data = params[0];
            // Decodes in the background with a 100x100 target, using the adapter's context for
            // resources.
            return decodeSampledBitmapFromResource(context.getResources(), data, 100, 100);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

                // A recycled view that has since received another task's drawable no longer points
                // to this task, so the stale bitmap is dropped.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public void loadBitmap(int resId, ImageView imageView) {
        // A new task starts only when no task for the same id is pending. The placeholder goes in
        // before execute so that a later call can find this task.
        if (cancelPotentialWork(resId, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(resId);
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
	         LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	         convertView =  inflater.inflate(R.layout.city_card_rows, parent,
						false);
	        holder = new CityView(convertView);
	        convertView.setTag(holder);
		}
		else{
	        holder = (CityView) convertView.getTag();
	    }
		// The holder's city is reassigned on every bind, so a recycled row opens the city it now
		// shows.
		holder.city = data.get(position);

        loadBitmap(holder.city.getImageRes(), holder.imageView);

	    return convertView;
	}
}
