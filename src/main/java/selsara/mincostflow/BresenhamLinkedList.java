package selsara.mincostflow;

import java.util.ArrayList;

/**
 * Stores the web of domino placements that makes up a random placement.
 * Also keeps domino positions in a list for binary search.
 * 
 *
 */
public class BresenhamLinkedList {
	/**
	 * Elements are chained head to tail through next and prev; moveToEnd reorders this chain but
	 * leaves sortedList as it is.
	 */
	private Element head;
	private Element tail;
	/**
	 * Holds elements in insertion order; binaryLookup only works if callers add them sorted by x,
	 * then y.
	 */
	private ArrayList<Element> sortedList = new ArrayList<Element>();
	
	/**
	 * Adds a new domino placement to this list.
	 * 
	 * @param obj			Domino placement element
	 */
	public void add(Element obj){
		if (tail==null){
			tail = obj;
			head = obj;
		}else{
			// Append at the tail: the old tail links forward to the new element and it links back.
			obj.prev = tail;
			tail.next = obj;
			tail = obj;
		}
		sortedList.add(obj);
	}
	
	/**
	 * Removes first element in the list and returns it.
	 * 
	 * @return			First element in the list or null if the list is empty.
	 */
	public Element pop(){
		if (head==null) return null;
		
		Element ans=head;
		head = head.next;
		
		// Popping the last element empties the list, so tail has to be cleared as well, or add
		// would link onto a detached element.
		if (head == null){
			tail = null;
		}else{
			head.prev = null;
		}
		
		// Removing by object scans the array, so each pop costs linear time in the list size.
		sortedList.remove(ans);
		
		return ans;
	}
	
	/**
	 * Moves the element to the end of the list.
	 * Used in Bresenham sampling, no effect on binary search. 
	 * 
	 * @param obj
	 */
	public void moveToEnd(Element obj){
		//can't move the end
		if (obj.next==null) return;
		
		// obj.next is not null here; obj.prev must be as well, so moving the head is not allowed
		// by this code.
		obj.prev.next=obj.next;
		obj.next.prev = obj.prev;
		
		obj.prev = tail;
		tail.next = obj;
		tail = obj;
		// Clearing next marks obj as the new end, which is what the guard above checks.
		obj.next = null;
	}

	
	/**
	 * Helper function to check if the list still has any domino positions
	 * 
	 * @return	True when the list is empty
	 * 			False otherwise
	 */
	public boolean isEmpty(){
		if (head == null) return true;
		return false;
	}
	
	
	/**
	 * Looks for the domino position equal to the passed parameter in the list.
	 * 
	 * @param i			X coordinate of the domino position
	 * @param j			Y coordinate of the domino position
	 * @return Element
	 * 					Position of the domino or null if none can be found
	 */
	public Element binaryLookup(final int i, final int j){
		int l=0;
		int h=sortedList.size()-1;
		
		while (l<=h){
			// With l and h both in range of an ArrayList index, the sum stays below int overflow
			// for realistic sizes.
			final int m=(l+h)/2;
			final Element elem = sortedList.get(m);
			final int[] data = elem.getData();
			// Orders by x first, then by y; for example (2,5) sorts before (3,0).
			if (data[0]>i || (data[0]==i && data[1]>j)) h=m-1;
			else if (data[0]<i || (data[0]==i && data[1]<j)) l=m+1;
			else return elem;
		}
		
		return null;
	}
	
	
	/**
	 * Class representing a single domino placement.
	 * If you need to store any additional data about a domino placement you
	 * can do it here.
	 * 
	 *
	 */
	public class Element {
		private Element next;
		private Element prev;
		private int[] data;
		
		/**
		 * Initializes a new domino placement.
		 * Set its position.
		 * 
		 * @param obj		Position array first element being x (i) and the second one y (j) position.
		 */
		public Element(int[] obj){
			// The array is stored as passed, so changes the caller makes to it show through
			// getData.
			data = obj;
		}
		
		/**
		 * Returns the domino positional data array
		 * Data is first element being x (i) and the second one y (j) position.
		 * 
		 * @return			int[] Position array [x,y]
		 */
		public int[] getData(){
			return data;
		}
	}
}
