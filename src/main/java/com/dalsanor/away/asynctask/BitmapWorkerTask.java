package com.dalsanor.away.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * Decodes a drawable resource off the UI thread and shows it on the view: as the image of an
 * ImageView, as the background of any other view.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

	private final View view;
	private final Context context;

	public BitmapWorkerTask(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		return BitmapFactory.decodeResource(context.getResources(), params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		}
		else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
