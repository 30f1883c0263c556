/*
 * An abstract expandable-list adapter base; subclasses add the group and child methods. It holds
 * only the activity, a purpose string that must be set before use, and a per-class renderer cache.
 */
package com.vmware.ixlerio.succubus.addons.adapters;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;

import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Registry;

import java.util.HashMap;
import java.util.Map;

public abstract class RendererExpandableListAdapter extends BaseExpandableListAdapter {
	protected Activity activity;
	protected String purpose;
	protected Map<Class<?>, ActivityRenderer> renderers;
	
	public RendererExpandableListAdapter(Activity activity){
		this.activity = activity;
		initRenderers();
	}
	
	protected void initRenderers(){
		renderers = new HashMap<Class<?>, ActivityRenderer>();
	}
	
	/**
	 * A null purpose throws, and a cached renderer is reused when present. Otherwise the Registry
	 * descriptor for the purpose and runtime class is required; its result class is instantiated
	 * by reflection, given the activity and cached. Items of one class share one renderer.
	 */
	protected ActivityRenderer getRenderer(Object item) throws Exception{
		if(purpose==null)
			throw new Exception("SCArrayAdapter: purpose undefined");
		
		ActivityRenderer renderer;
		Class<?> kClazz = item.getClass();
		if(renderers.containsKey(kClazz)){
			renderer = renderers.get(kClazz);
		}else{
			Descriptor descriptor =  Registry.getInstance().getDescriptor(purpose, kClazz);
			if(descriptor==null)
				throw new Exception("SCArrayAdapter: Cannot find renderer for "+kClazz.toString()+" with purpose "+purpose);
			renderer = (ActivityRenderer) Class.forName(descriptor.getResultClass().getName()).newInstance();
			renderer.setActivity(activity);
			renderers.put(kClazz, renderer);
		}
		return renderer;
	}
}
