package com.pelteza.registation;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

// Moves on to the next icon whether the previous one loaded or failed.
class ResourcesLoader$1 extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

	final ResourcesLoader loader;

	ResourcesLoader$1(ResourcesLoader loader) {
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
