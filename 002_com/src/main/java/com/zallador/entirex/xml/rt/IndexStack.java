/*
 * Stack of int values in an array that grows four slots at a time; clear resets only the count,
 * and copy and getInts return arrays holding the first count values.
 */
package com.zallador.entirex.xml.rt;

class IndexStack {

	private int[]	indexes;
	private int 	count;
	
	private static final int GROW_BY = 4;
	
	public IndexStack() {
		indexes = new int[GROW_BY];
		count	= 0;
	}
	/**
	 * Allocates the source's full capacity but copies only its first count values.
	 */
	private IndexStack(int[] is, int count) {
		indexes = new int[ is.length ];
		System.arraycopy( is, 0, indexes, 0, count );
		this.count	= count;
	}
	public void clear() {
		count = 0;
	}
	public	IndexStack	copy() {
		return new IndexStack( indexes, count );
	}
	public	int		get( int index ) {
		return indexes[ index ];
	}
	public	int	[]	getInts() {
		int[] result = new int[ count ];
				
		System.arraycopy( indexes, 0, result, 0, count );
			
		return result;
	}
	/**
	 * incTopValue, setTopValue and top need a non-empty stack; with count zero they index slot -1
	 * and throw.
	 */
	public void	incTopValue() {
		indexes[ count - 1 ] ++;
	}
	public boolean isEmpty() {
		return count < 1;	
	}
	public	int	pop() {
		return indexes[ -- count ];
	}
	public	void	push( int value ) {
		// When the array is full, a capacity of 4 with count 4 becomes a capacity of 8 before the
		// value is stored.
		if ( count >= indexes.length ) {
			int[] old = indexes;
			
			indexes = new int[ indexes.length + GROW_BY ];
			System.arraycopy( old, 0, indexes, 0, old.length );
		}
		indexes[ count ++ ] = value;
	}
	public void		set( int index, int value ) {
		indexes[ index ] = value;
	}
	public void	setTopValue( int value ) {
		indexes[ count - 1 ] = value;
	}
	public	int	size() {
		return count;
	}
	public	String	toString() {
		StringBuffer buf = new StringBuffer("[");
		
		for ( int i = 0; i < count; i ++ ) {
				if ( i > 0 )
					buf.append("][");
				buf.append( indexes[ i ]);
		}
		buf.append("]");
		
		return buf.toString();
	}
	public	int	top() {
		return indexes[ count - 1 ];
	}
}
