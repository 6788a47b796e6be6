package com.norremex.android.util;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

public class TextEllipsizer {
	/**
	 * Shared by all calls. Each call sets the size and typeface from its own TextView before
	 * measuring.
	 */
	private static Paint paint;

	/**
	 * Returns an ellipsized string from a TextView and the string to ellipsize:
	 * @param tv - textview that will be checked
	 * @param text - text that will be ellipsized
	 * @param maxWidthDp - maximum width that will be available for the text
	 * @return the text up to its first wrap, ending in an ellipsis
	 */
	public static String ellipsizeToTwoLines(TextView tv, String text, float maxWidthDp) {


		if (paint == null) {
			paint = new TextPaint();
		}

		// Compared directly with measureText results, which are in pixels, so callers must pass a
		// pixel width despite the name.
		float maxWidthPx = maxWidthDp;
		paint.setTextSize(tv.getTextSize());
		paint.setTypeface(tv.getTypeface());
		text = text.replace("\n", "");
		// Tokens are tags split on " #": "#a #b #c" gives "#a", "b", "c". The "#" is added back
		// when the tags are joined.
		String[] words = text.split(" #");
		String ellipsizedText = "";
		int numLines = 1;
		int currentLineWidth = 0;
		String ellipses = "...";

		for (String word : words) {
			// Stops at the first token after the wrap, so the second line never holds more than
			// one tag.
			if (numLines == 2) {
				break;
			}
			if (currentLineWidth + paint.measureText(" #" + word) > maxWidthPx) {
				ellipsizedText = ellipsizedText + "\n" + "#" + word;
				numLines++;
				currentLineWidth = (int) paint.measureText(word);
			} else if (ellipsizedText.equals("")) {
				currentLineWidth = (int) paint.measureText(word);
				ellipsizedText = word;
			} else {
				ellipsizedText = ellipsizedText + " " + "#" + word;
				currentLineWidth = (int) (currentLineWidth + paint.measureText(" #" + word));
			}
		}
		// Everything from the newline on becomes "...", leaving the first line plus the ellipsis.
		// If "#a #b" fits but "#a #b #c" does not, the result is "#a #b...". A first tag wider
		// than the line yields just "...".
		if (numLines == 2) {
			//#끝에 ...을 붙이고
			int indexOfNextline = ellipsizedText.lastIndexOf("\n");
			ellipsizedText = ellipsizedText.substring(0, indexOfNextline) + "...";
			String substr = ellipsizedText.substring(ellipsizedText.lastIndexOf("\n") + 1, ellipsizedText.length());
			//#넓이가 넘어가면 합적당한 넓ㅇ ㅣ나올때까지 # 단위로 잘라주세요.
			while (paint.measureText(substr) > maxWidthPx && ellipsizedText.lastIndexOf(" #") >= 0) {
				ellipsizedText = ellipsizedText.substring(0, ellipsizedText.lastIndexOf(" #")) + ellipses;
				substr = ellipsizedText.substring(ellipsizedText.lastIndexOf("\n") + 1, ellipsizedText.length());
			}
		}
		return ellipsizedText;
	}

	/**
	 * Same as the two-line version, but it stops after a third line starts and keeps the first two
	 * lines before the "...".
	 */
	public static String ellipsizeToThreeLines(TextView tv, String text, float maxWidthDp) {

		if (paint == null) {
			paint = new TextPaint();
		}

		float maxWidthPx = maxWidthDp;
		paint.setTextSize(tv.getTextSize());
		paint.setTypeface(tv.getTypeface());
		text = text.replace("\n", "");
		String[] words = text.split(" #");
		String ellipsizedText = "";
		int numLines = 1;
		int currentLineWidth = 0;
		String ellipses = "...";

		for (String word : words) {
			if (numLines == 3) {
				break;
			}
			if (currentLineWidth + paint.measureText(" #" + word) > maxWidthPx) {
				ellipsizedText = ellipsizedText + "\n" + "#" + word;
				numLines++;
				currentLineWidth = (int) paint.measureText(word);
			} else if (ellipsizedText.equals("")) {
				currentLineWidth = (int) paint.measureText(word);
				ellipsizedText = word;
			} else {
				ellipsizedText = ellipsizedText + " " + "#" + word;
				currentLineWidth = (int) (currentLineWidth + paint.measureText(" #" + word));
			}
		}
		if (numLines == 3) {
			//#끝에 ...을 붙이고
			int indexOfNextline = ellipsizedText.lastIndexOf("\n");
			ellipsizedText = ellipsizedText.substring(0, indexOfNextline) + "...";
			String substr = ellipsizedText.substring(ellipsizedText.lastIndexOf("\n") + 1, ellipsizedText.length());
			//#넓이가 넘어가면 합적당한 넓ㅇ ㅣ나올때까지 # 단위로 잘라주세요.
			while (paint.measureText(substr) > maxWidthPx && ellipsizedText.lastIndexOf(" #") > ellipsizedText.lastIndexOf("\n")) {
				ellipsizedText = ellipsizedText.substring(0, ellipsizedText.lastIndexOf(" #")) + ellipses;
				substr = ellipsizedText.substring(ellipsizedText.lastIndexOf("\n") + 1, ellipsizedText.length());
			}
		}
		return ellipsizedText;
	}


	/**
	 * Returns an edited string from a TextView and the string to fill:
	 *
	 * @param tv       - textview that will be checked
	 * @param text     - text that will be filled
	 * @param maxWidth - maximum width that will be available for the text
	 * @param numPreviousLines - number of lines already used before this text
	 * @return ellipsized string that is no longer than two full lines wide
	 */

	public static String ellipsizeWrapped(TextView tv, String text, float maxWidth, int numPreviousLines) {
		// Set when a word wider than the line was placed by the character-breaking branch, so the
		// normal placement below skips that word. It is cleared after each word.
		boolean ableReverse = false;
		// Splits on single spaces only. On the normal path the unit keeps its line breaks in the
		// output, while useUnit, with them removed, is only measured.
		String[] unitText = text.split(" ");
		int breakAt = 1;
		if (paint == null) {
			paint = new TextPaint();
		}
		paint.setTextSize(tv.getTextSize());
		paint.setTypeface(tv.getTypeface());

		String ellipsizedText = "";
		int numLines = 1;
		int currentLineWidth = 0;

		for (String unit : unitText) {
			String useUnit;
			// line breaks are removed from the word before it is measured
			if (unit.split("\n").length < 1 && unit.split("\r\n").length < 1) {
				useUnit = unit;
			} else {
				if (unit.split("\r\n").length >= 1) {
					useUnit = unit.replace("\r\n", "");
				} else {
					useUnit = unit;
				}
				if (unit.split("\n").length >= 1) {
					useUnit = useUnit.replace("\n", "");
				}
			}
			// a word wider than the line is broken character by character
			if (paint.measureText(useUnit) >= maxWidth) {
				String temp="";
				String currentUsefulText = useUnit;
				if (!ellipsizedText.isEmpty()) {
					currentUsefulText = ellipsizedText + " " + useUnit;
				}
				breakAt = 1;
				ellipsizedText = "";
				// Grows a prefix one character at a time. Once it reaches maxWidth, the text
				// before the last character ends a line and the rest is carried on.
				while (paint.measureText(temp) <= maxWidth) {
					temp = currentUsefulText.substring(0, breakAt);
					if (paint.measureText(temp) >= maxWidth && paint.measureText(currentUsefulText.substring(breakAt-1, currentUsefulText.length())) > maxWidth) {
						ellipsizedText += currentUsefulText.substring(0, breakAt - 1) + "\n";
						currentUsefulText = currentUsefulText.substring(breakAt-1, currentUsefulText.length());
						temp="";
						breakAt=0;
						numLines++;
					}else if (paint.measureText(temp) >= maxWidth) {
						ellipsizedText += currentUsefulText.substring(0, breakAt - 1) + "\n";
						currentUsefulText = currentUsefulText.substring(breakAt-1, currentUsefulText.length());
						numLines++;
					}
					// Work stops once a third line is started.
					if(numLines > 2)
						break;
					if (paint.measureText(currentUsefulText) <= maxWidth) {
						ellipsizedText += currentUsefulText.substring(0, currentUsefulText.length());
						break;
					}
					breakAt++;
				}
				// the broken word is already placed, so the normal placement is skipped
				ableReverse = true;
				currentLineWidth = (int) paint.measureText(ellipsizedText.substring(ellipsizedText.lastIndexOf("\n") + 1));
			}
			//#2줄 이후에는 더이상 진행을 하지 않습니다.
			if (numLines > 2) {
				break;
			}
			if (!ableReverse) {
				if (currentLineWidth + paint.measureText(" " + useUnit) > maxWidth) {
					ellipsizedText = ellipsizedText + "\n" + unit;
					if (ellipsizedText.split("\n").length > 1) {
						numLines = ellipsizedText.split("\n").length;
					} else {
						numLines++;
					}
					currentLineWidth = (int) paint.measureText(useUnit);
				} else if (ellipsizedText.equals("")) {
					currentLineWidth = (int) paint.measureText(useUnit);
					ellipsizedText = unit;
				} else {
					ellipsizedText = ellipsizedText + " " + unit;
					currentLineWidth = (int) (currentLineWidth + paint.measureText(" " + useUnit));
					if (ellipsizedText.split("\n").length > 1) {
						numLines = ellipsizedText.split("\n").length;
					}
				}
			}
			ableReverse = false;
		}


		//#2줄 이내에 텍스트가 담기지 않는 경우
		if (numLines > 2) {
			//#끝에 ...을 붙이고
			int indexOfNextline = ellipsizedText.indexOf("\n");
			// The start of a third line is dropped, so only the first two lines are kept.
			int indexOfThirdLine = ellipsizedText.indexOf("\n", indexOfNextline + 1);
			String nextLine = (indexOfThirdLine < 0 ? ellipsizedText : ellipsizedText.substring(0, indexOfThirdLine)) + "...";
			String ellipsis = nextLine.substring(indexOfNextline, nextLine.length());
			int ellisLength = ellipsis.length() - "...".length();
			String newLine = nextLine.substring(0, indexOfNextline);
			while (paint.measureText(ellipsis) > maxWidth) {
				ellisLength--;
				ellipsis = ellipsis.substring(0, ellisLength) + "...";
			}
			ellipsizedText = newLine + ellipsis;
		}

		// Text that fits in its own two lines still gets an ellipsis when the lines already used
		// push the total past two. With numPreviousLines 2 and one line here, "\n..." is appended.
		if (numLines <= 2 && (numLines + numPreviousLines) > 2) {
			if (numLines == 1) {
				ellipsizedText += "\n";
				ellipsizedText += "...";
			} else {
				int indexOfNextline = ellipsizedText.lastIndexOf("\n");
				int length = ellipsizedText.length();
				String ellipsis = ellipsizedText += "...";
				ellipsis = ellipsis.substring(indexOfNextline, ellipsizedText.length());

				while (paint.measureText(ellipsis) > maxWidth) {
					ellipsizedText = ellipsizedText.substring(0, length) + "...";
					length--;
					ellipsis = ellipsizedText.substring(indexOfNextline, ellipsizedText.length());
				}
			}

		}

		return ellipsizedText;
	}

	private TextEllipsizer() {
	}

}
