/*
 * An ArrayAdapter that looks up a renderer for each item through the Registry, keyed by a purpose
 * string and the item's runtime class, and caches one renderer instance per class. A subclass must
 * set purpose before getRenderer is called.
 */
package com.vmware.ixlerio.succubus.addons.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RendererArrayAdapter<T> extends ArrayAdapter<T>{
	protected Activity activity;
	protected String purpose;
	protected List<T> items;
	protected Map<Class<?>, ActivityRenderer> renderers;
	
	public RendererArrayAdapter(Activity activity, List<T> items){
		super(activity, 0, items);
		this.activity = activity;
		this.items = items;
		initRenderers();
	}
	
	protected void initRenderers(){
		renderers = new HashMap<Class<?>, ActivityRenderer>();
	}
	
	/**
	 * The cache is keyed by exact runtime class, so subclasses of a model get separate lookups. A
	 * renderer is created by reflection from the descriptor's result class, which needs an
	 * accessible no-argument constructor, and it is then shared by every item of that class.
	 */
	protected ActivityRenderer getRenderer(T item) throws Exception{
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
	
	@Override
	public int getCount(){
		// Counts the list held here, the same one passed to the superclass.
		return items.size();
	}
}
