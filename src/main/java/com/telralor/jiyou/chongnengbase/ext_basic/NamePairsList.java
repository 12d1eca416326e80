/*
 * Holds an ordered list of name/value pairs and allows duplicate names. Iteration follows
 * insertion order.
 */
package com.telralor.jiyou.chongnengbase.ext_basic;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered name/value pairs; the same name may appear more than once.
 */
public class NamePairsList implements Iterable<NameValuePair> {

    private final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

    public void add(String name, String value) {
        pairs.add(new BasicNameValuePair(name, value));
    }

    /**
     * Like add, this appends a pair; an existing pair with the same name is not replaced.
     */
    public void put(String name, String value) {
        add(name, value);
    }

    public int size() {
        return pairs.size();
    }

    @Override
    public Iterator<NameValuePair> iterator() {
        return pairs.iterator();
    }
}
