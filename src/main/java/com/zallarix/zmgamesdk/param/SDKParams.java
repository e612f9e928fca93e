/*
 * Wraps a HashMap from string keys to any object so parameters can be passed between interfaces.
 * put calls can be chained. There are two ways to read: get with a default never throws for a
 * missing key, and get without one throws.
 */
package com.zallarix.zmgamesdk.param;

import com.zallarix.zmgamesdk.exception.ZMParamsErrorException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 键，值元素的存储类型，在接口之间传送参数时使用
 */
public class SDKParams implements Serializable {
	
	/**
	 * Serializing an instance needs every stored value to be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	private Map<String, Object> values = new HashMap<String,Object>();
	  
    public SDKParams() {
    }
	
    /**
     * Makes a shallow copy: stored objects are shared, not cloned. A null or empty source gives an
     * empty map.
     */
    public SDKParams(SDKParams params) {
    	if(params != null) {
    		if(!params.isEmpty()) {
    			values.putAll(params.values);
    		}
    	}
    }

    public SDKParams(String key, Object value) {
        values.put(key, value);
    }
   
    public boolean isEmpty() {
        return values.isEmpty();
    }
    
    public boolean contains(String key) {
        return values.containsKey(key);
    }
    
    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }
    
    public SDKParams putAll(Map<String, Object> params) {
        values.putAll(params);
        return this;
    }
    
    public Iterator<Map.Entry<String, Object>> iterator() {
        return (values != null) ? values.entrySet().iterator() : null;
    }
    
    /**
     * The cast is unchecked, so a wrong-typed value fails with ClassCastException only where the
     * caller assigns it. A key mapped to null also yields the default.
     */
    public <T> T get(String key, T defaultValue) {
        T value = (T) values.get(key);
        return (value != null) ? value : defaultValue;
    }

    /**
     * A missing key or a null value throws ZMParamsErrorException, passed through sneakyThrow so
     * callers need no throws clause whatever its kind.
     */
    public <T> T get(String key) {
    	try {
    		Object value = null;
    		try {
    			value = values.get(key);
    		} catch (ClassCastException ex) {
    			throw  new ZMParamsErrorException("class cast exception on param: " + key);
    		}
    		if(null == value )
    		{
    			throw  new ZMParamsErrorException("value is not found on param: " + key);
    		}
    		return (T) value;
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }
    
    public void remove(String key) {
    	values.remove(key);
    }
    
    @Override
    public String toString() {
        return values.toString();
    }
    
    public static <T> T get(SDKParams params, String key, T defaultValue) {
        return (params != null) ? params.get(key, defaultValue) : defaultValue;
    }

    // rethrows any throwable without declaring it
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // E is inferred as RuntimeException at the call, so the compiler lets checked throwables
        // pass. The declared return type lets callers write throw sneakyThrow(t).
        throw (E) thrown;
    }
}
