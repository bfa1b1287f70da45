/*
 * Fetches a list of icon URLs into Fresco's encoded image cache one at a time. loadIcons starts
 * the first request, and every completion, success or failure, drops the head of urls and starts
 * the next, so at most one request is pending. When the list runs out, the listener is told.
 * Callbacks run on a single-thread pool whose thread ends after 60 idle seconds, so onIconsLoaded
 * arrives on that thread, except for an empty list, where it runs on the caller's thread.
 */
package com.pelteza.registation;

import android.net.Uri;
import android.util.Log;

import com.pelteza.api.response.GetResourcesResponse;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

public class ResourcesLoader {


	public ResourcesLoader(GetResourcesResponse urls, ResourcesLoader.CategoryIconsListener listener) {
		this.urls = urls.getUrlsList();
		this.iconsListener = listener;

		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
	}
    /**
     * Remaining URLs, head first; the subscriber removes the head after each fetch, so the list is
     * consumed as loading goes on.
     */
    List<String> urls;
    ResourcesLoader.CategoryIconsListener iconsListener;

	private Executor executor;

    public void loadIcons() {
		int iconsCount = urls != null ? urls.size() : 0;
		// No URLs means the listener fires at once; it is called without a null check, so a
		// listener is required.
		if(iconsCount == 0) {
			iconsListener.onIconsLoaded();
			return;
		}
		loadIcon(urls.get(0));
    }

	final void loadIcon(final String url) {
		Log.v("ResourcesLoader", "Loading icon: " + url);

		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setAutoRotateEnabled(true)
				.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
				.setProgressiveRenderingEnabled(false)
				.build();

		// fetchEncodedImage brings the bytes into the cache without decoding them; FULL_FETCH lets
		// a request go to the network when the caches miss.
		Fresco.getImagePipeline().fetchEncodedImage(imageRequest, null).subscribe(new LoadNextIconSubscriber(this), executor);
	}

	public interface CategoryIconsListener {

		void onIconsLoaded();
	}

	// Moves on to the next icon whether the previous one loaded or failed.
	static class LoadNextIconSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

		final ResourcesLoader loader;

		LoadNextIconSubscriber(ResourcesLoader loader) {
			this.loader = loader;
		}

		@Override
		protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
			loader.urls.remove(0);
			if(loader.urls.size() > 0) {
				loader.loadIcon(loader.urls.get(0));
			} else {
				loader.iconsListener.onIconsLoaded();
			}
		}

		@Override
		protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
			loader.urls.remove(0);
			if(loader.urls.size() > 0) {
				loader.loadIcon(loader.urls.get(0));
			} else {
				loader.iconsListener.onIconsLoaded();
			}
		}
	}
}
