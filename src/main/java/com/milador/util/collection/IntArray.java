package com.milador.util.collection;

import java.io.Serializable;

/**
 * This is a little utility class for arrays of primitive type "int".
 */
public final class IntArray implements Serializable
{
	/**
	 * Our int array. This array is always filled to
	 * its maximum so there may be some unused
	 * array entries!
	 */
	private int [] array;
	
	/**
	 * How many entries are currently used in the 
	 * array? The actual array may have more
	 * entries which are not currently used by
	 * the array!
	 */
	private int used;
	
	/**
	 * Creates an empty integer array and
	 * allocates space for zero entries.
	 * Use {@link #changeSize(int)} to add
	 * new entries.
	 */
	public IntArray()
	{
		this(0);
	}
	
	/**
	 * Creates an empty integer array. The
	 * initial size of the internal array is
	 * the size provided by the parameter.
	 * @param initialSize Initial size of the
	 * internal array.
	 */
	public IntArray(int initialSize)
	{
		// A negative initialSize makes the allocation throw NegativeArraySizeException. Zero is
		// allowed, and the first append then grows the array to exactly one slot.
		array = new int[initialSize];
		used = 0;
	}
	
	/**
	 * Creates a new integer array containing
	 * the integers of the given array.
	 * @param array Array containing the
	 * initial integer entries.
	 */
	public IntArray(int [] array)
	{
		// The entries are copied, so later writes to the caller's array are not seen here. A null
		// argument throws NullPointerException when its length is read.
		this.array = new int [array.length];
		used = array.length;
		System.arraycopy(array, 0, this.array, 0, used);
	}
	
	/**
	 * Appends the given entry to this array.
	 * @param entry New array entry.
	 */
	public void append(int entry)
	{
		changeSize(used+1);
		// changeSize has already raised used to count the new slot, so the new entry belongs at
		// used-1.
		array[used-1] = entry;
	}
	
	/**
	 * Appends all entries of the given array to this array.
	 * @param StrokeData Entries to append.
	 */
	public void append(int [] StrokeData)
	{
		// Keep the old end before changeSize moves used past the appended block. If used plus the
		// length overflows int, changeSize sees a negative size and throws.
		int pos = used;
		changeSize(used+StrokeData.length);
		System.arraycopy(StrokeData, 0, array, pos, StrokeData.length);
	}
	/**
	 * Changes the size of this array. If
	 * this array size is increased the new 
	 * positions in the array are unused.
	 * If this array size is decreased the
	 * unused positions will automatically
	 * be removed from this array.
	 * @param size New size of the array.
	 */
	protected void changeSize(int size)
	{
		if (size < 0) {
			throw new ArrayIndexOutOfBoundsException(size);
		}
		
		if (size > array.length)
		{
			// Make everything a bit quicker by 
			// increasing the array size by a 
			// factor of two!
			int newsize = array.length * 2;
			// Doubling a zero-length array gives zero, and a large append can need more than
			// double. In those cases the requested size is taken. For example, capacity 0 and size
			// 1 give 1, capacity 4 and size 5 give 8, and capacity 4 and size 20 give 20.
			if (newsize <= size) {
				newsize = size;
			}
			int [] tmp = new int [newsize];
			// Only the first used entries are carried over. Slots past used hold nothing that is
			// needed.
			System.arraycopy(array, 0, tmp, 0, used);
			array = tmp;
		}
		// Shrinking only lowers used. Capacity stays the same, and old values beyond used remain
		// until they are overwritten.
		used = size;
	}
	
	/**
	 * Gets the array entry at the
	 * position index.
	 * @param index Array index.
	 * @return Value at array position index.
	 * @throws ArrayIndexOutOfBoundsException if 
	 * the array index is invalid.
	 */
	public int get(int index)
	{
		if (index < 0 || index >= used) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return array[index];
	}
	
	/**
	 * Gets the index of the given entry. If the
	 * entry cannot be found this array returns
	 * -1.
	 * @param entry Array entry.
	 * @return Index of the array entry or -1.
	 */
	public int indexOf(int entry)
	{
		for (int i=0; i<used; ++i)
		{
			if (array[i] == entry) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Gets the last index of the given entry. If the
	 * entry cannot be found -1 is returned.
	 * @param entry Array entry to get the last index for.
	 * @return Last array index of given entry or -1.
	 */
	public int lastIndexOf(int entry)
	{
		for (int i=used-1; i>=0; --i)
		{
			if (array[i] == entry) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Removes the entry at the given index from this array.
	 * All entries at indices greater than this index are
	 * decreased by one.
	 * @param index The array index.
	 * @return The removed entry.
	 * @throws ArrayIndexOutOfBoundsException if the index
	 * is invalid.
	 */
	public int remove(int index)
	{
		if (index < 0 || index > used-1) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		int tmp = array[index];
		// Shifts the tail left by one. With used 5 and index 1, three entries move. Removing the
		// last index moves none.
		System.arraycopy(array, index+1, array, index, used-index-1);
		changeSize(used-1);
		return tmp;
	}
	
	/**
	 * Sets the entry at the given index to the given
	 * entry.
	 * @param index Array index.
	 * @param entry Array index entry.
	 * @throws ArrayIndexOutOfBoundsException if the index
	 * is invalid.
	 */
	public void set(int index, int entry)
	{
		if (index < 0 || index >= used) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		array[index] = entry;
	}
	
	/**
	 * Gets the length of this array.
	 * @return Length of this array.
	 */
	public int size()
	{
		return used;
	}
	
	/**
	 * Makes a copy of the array and returns
	 * this copy.
	 * @return A copy of this array.
	 */
	public int[] toArray()
	{
		int [] tmp = new int [used];
		System.arraycopy(array, 0, tmp, 0, used);
		return tmp;
	}
	
	/**
	 * Modifies the internal array so that
	 * it's size matches the number of
	 * entries in the array.
	 */
	public void trimToSize()
	{
		// Capacity becomes equal to used, so the next append reallocates.
		array = toArray();
	}
}
