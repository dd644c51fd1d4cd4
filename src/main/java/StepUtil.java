public class StepUtil extends GameState {

	/**
	 * Counts the number of steps between two points.
	 * @return The count of steps between two points.
	 */
	static int countSteps(final int maxSteps,
			int x1, int y1,
			final int x2, final int y2) {

		int count = 0;
		int maxDist = (maxSteps >> 1) + 256;
		Unit.stepCamera(maxSteps,
				x2 - x1, y2 - y1);
		final int qlen;
		if ((qlen = ScreenRenderer.approxLength(Unit.camX, Unit.camY))
				!= 0) {
			// Rescales the step vector to length 480*maxSteps/256, so maxSteps 256 gives 480. The
			// stop distance, maxSteps/2 + 256, is scaled by the same ratio.
			final int ff = (480 * (maxSteps)) >> 8;
			Unit.camX = (Unit.camX * ff) / qlen;
			Unit.camY = (Unit.camY * ff) / qlen;
			maxDist = (maxDist * ff) / qlen;
		}

		// x1 and y1 advance each pass, so the remaining distance shrinks until it is within
		// maxDist. Two is added to the count on return.
		while (ScreenRenderer.approxMagnitude(x2 - x1, y2 - y1) > maxDist) {
			x1 += Unit.camX;
			y1 += Unit.camY;
			++count;
		}

		return count + 2;

	} // end of function countSteps

	/**
	 * Configure step scale.
	 */
	public static void setStepScale(final int maxSteps,
			final int pan) {
		Unit.setSpeed(maxSteps, pan);
		final int ff = (480 * (maxSteps)) >> 8;
		final int qlen;
		// When the step vector has zero length it is left unscaled.
		if ((qlen = ScreenRenderer.approxLength(Unit.camX, Unit.camY))
				!= 0) {
			Unit.camX = (Unit.camX * ff) / qlen;
			Unit.camY = (Unit.camY * ff) / qlen;
		}
	} // end of function setStepScale


	/**
	 * Unknown indexes give an empty string, so formatMarker still builds a label. Side 1, role 3
	 * and label "9" give "LF 9".
	 */
	private static String directionName(final int index) {
		switch (index) {
		case 1: return "L";
		case 2: return "LC";
		case 3: return "C";
		case 4: return "R";
		case 5: return "RC";
		default: return "";
		}
	}

	private static String typeName(final int index) {
		switch (index) {
		case 0: return "GK";
		case 1: return "D";
		case 2: return "M";
		case 3: return "F";
		default: return "";
		}
	}

	public static String formatMarker(final Unit owner) {
		return directionName(owner.side)
				+ typeName(owner.role)
				+ " " + owner.label;
	}
	
	/** The tag shown over a footballer: the formatMarker of the side, position and label. */
	public static String unitLabel(final Unit owner) {
		return formatMarker(owner);
	}

	public static String eventLabel(final Unit owner) {
		switch (owner.state) {
			case 7: return "PRESS";
			case 8: return "MARK";
			default: return "";
		}
	}

}
