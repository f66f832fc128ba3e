package un.broker.asysad.client;

import java.io.Serializable;
import java.util.Comparator;

import so.kernel.core.KNumberedSubDocument;

/**
 * Sorts the items in an SAD, just the mapping from the rank, to the keys element
 * are needed.
 * 
 */
class ItemComparator implements Comparator<KNumberedSubDocument>, Serializable {
	/**
	 * Serializable, so collections holding this comparator can be serialized too.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Orders items by ascending RNK under keys. Null documents sort first, and two nulls compare
	 * equal.
	 */
	@Override
	public int compare(KNumberedSubDocument sDoc1, KNumberedSubDocument sDoc2) {
		if (sDoc1 == null && sDoc2 == sDoc1) {
			return 0;
		}
		else if (sDoc1 == null && sDoc2 != null) {
			return -1;
		}
		else if (sDoc1 != null && sDoc2 == null) {
			return 1;
		}
		else {
			Integer rank1 = sDoc1.ds("keys").de("RNK").getInt();
			Integer rank2 = sDoc2.ds("keys").de("RNK").getInt();
			return rank1.compareTo(rank2);
		}
		
	}
	
}
