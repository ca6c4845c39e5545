/*
 * Three linear integer maps: the input times a factor, plus a base, divided by 100 with
 * truncation; for example, scaleMedium(20) = (1475 + 500) / 100 = 19.
 */
package unnamed;

public class Scale {

	public static int scaleSmall(int num) {
		return (7772 + num * 28) / 100;
	}

	public static int scaleMedium(int num) {
		return (1475 + num * 25) / 100;
	}

	public static int scaleLarge(int num) {
		return (975 + num * 25) / 100;
	}

}
