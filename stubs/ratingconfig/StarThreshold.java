// Stand-in for the rating library's star threshold: the fewest stars that lead to the store review.
package ratingconfig;

public enum StarThreshold {
	FOUR(4);

	private final int stars;

	StarThreshold(int stars) {
		this.stars = stars;
	}

	public int getStars() {
		return stars;
	}
}
