/*
 * Describes a target by name, model class and result class. toString builds the key Registry looks
 * up: the name, then "#", then the model class name.
 */
package com.vmware.socialcast.succubus.core;

public final class Descriptor<M,R> {

	private Class<R> resultClass;
	private String name;
	private Class<M> modelClass;
	
	public final Class<R> getResultClass() {
		return resultClass;
	}
	
	public void setResultClass(Class<R> resultClass) {
        this.resultClass = resultClass;
    }
	
	public void setName(String name) {
        this.name = name;
    }
	
	public void setModelClass(Class<M> modelClass) {
        this.modelClass = modelClass;
    }
	
	public Descriptor(Class<M> modelClass, Class<R> resultClass, String targetName) {
		this.resultClass = resultClass;
		this.name = targetName;
		this.modelClass = modelClass;
	}
	
	public Descriptor() {
	}
	
	/**
	 * Throws unless modelClass is set. For example, name header with model class com.x.Item yields
	 * header#com.x.Item.
	 */
	@Override
	public String toString() {
		return name + "#" + modelClass.getName();
	}
}
