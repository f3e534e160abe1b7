/*
 * Thread-safe queue that wraps a LinkedList and synchronizes every method on the queue instance,
 * so adds and removals from different threads never interleave. Items can be added at either end
 * and taken from the front or by index.
 */
package com.bixolon.jpos.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class BQueue<E> {
	private LinkedList<E> queue = new LinkedList<E>();
	
	public synchronized void addLast(E obj)
	{
		queue.addLast(obj);
	}
	
	/**
	 * Appends the first len elements in order under one lock, so no other call can slip in between
	 * them; len must not exceed data.length.
	 */
	public synchronized void addLast(E[] data, int len)
	{
		for(int k=0; k < len; k++){
			queue.addLast(data[k]);
		}
	}
	
	public synchronized void addFirst(E obj)
	{
		queue.addFirst(obj);
	}
	
	public synchronized E get(int index){
		return queue.get(index);
	}
	
	/**
	 * Unlike getFirst, which throws on an empty queue, this returns null when nothing is queued.
	 */
	public synchronized E pop(){
		E obj = null; 
		
		try{
			obj = queue.getFirst();
			queue.removeFirst();
		}catch(NoSuchElementException e){
			// empty queue: return null
		}
		return obj;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when index is outside 0..size-1.
	 */
	public synchronized E pop(int index){
		return queue.remove(index);
	}
	
	public synchronized E getFirst(){
		return queue.getFirst(); 
	}
	
	public synchronized int getLength(){
		return queue.size();
	}
	
	public synchronized boolean isEmpty()
	{
		return queue.isEmpty();
	}
	
	public synchronized void clear()
	{
		queue.clear();
	}
	
	/**
	 * Gives a new queue holding a shallow copy of the list, so later adds and removals on either
	 * queue do not affect the other.
	 */
	@SuppressWarnings("unchecked")
	public synchronized BQueue<E> clone()
	{
		BQueue<E> copyBQueue = new BQueue<E>();
		LinkedList<E> copyQ = (LinkedList<E>) queue.clone();
		copyBQueue.queue = copyQ;
		
		return copyBQueue;
	}
}
