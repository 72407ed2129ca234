/*
 * Stand-in for the JRE's sun.misc.Sort, gone since Java 9: an in-place ascending quicksort that
 * keeps to the array's bounds even when the comparison is inconsistent.
 */
package sun.misc;

public class Sort {

	public static void quicksort(Object[] arr, Compare comp) {
		quicksort(arr, 0, arr.length - 1, comp);
	}

	private static void quicksort(Object[] arr, int left, int right, Compare comp) {
		if (left >= right)
			return;
		swap(arr, left, (left + right) / 2);
		int last = left;
		for (int i = left + 1; i <= right; i++)
			if (comp.doCompare(arr[i], arr[left]) < 0)
				swap(arr, ++last, i);
		swap(arr, left, last);
		quicksort(arr, left, last - 1, comp);
		quicksort(arr, last + 1, right, comp);
	}

	private static void swap(Object[] arr, int i, int j) {
		Object tmp = arr[i];
		arr[i] = arr[j];
		arr[j] = tmp;
	}
}
