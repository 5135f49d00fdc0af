/*
 * Scores a list of entities against a typed query and returns the best matches in ranked order,
 * marking each entity's name with spans that show which letters matched. performFiltering hands an
 * empty query straight back and otherwise calls filterList, which scores every entity with
 * getMatchScore, drops scores of zero or less, orders the rest with sortByComparator and keeps the
 * first twenty. getMatchScore writes its highlighting into the entity through paintSpan as a side
 * effect, so each scoring pass replaces the spans left by the previous query. The processing flag
 * is raised only while performFiltering runs.
 */
package com.galtanex.drawerapp.utility;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.Filter;

import com.galtanex.drawerapp.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchAdapterFilter extends Filter {

    /**
     * Cap on how many ranked entities filterList returns.
     */
    private final int MAX_RESULTS = 20;
    private List<BaseEntity> listObjects;
    /**
     * Two span colors: index 0 paints matched letters, index 1 paints the struck-through range
     * around a fuzzy match.
     */
    private int[] textColoring = new int[]{Color.argb(255, 41, 205, 0), Color.argb(255, 252, 65, 32)};
    /**
     * Volatile because Filter runs performFiltering on a worker thread, so a read of isProcessing
     * from another thread sees the latest value.
     */
    private volatile boolean processing;

    public SearchAdapterFilter(List<BaseEntity> mList) {
        this.listObjects = mList;
    }

    public boolean isProcessing() {
        return processing;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        processing = true;
        FilterResults results = new FilterResults();
        // A null or empty constraint returns the unfiltered list object itself; a whitespace-only
        // constraint passes this check and gets an empty result from filterList, which trims it.
        if (constraint == null || constraint.length() == 0) {
            results.values = listObjects;
            results.count = listObjects.size();
        } else {
            List<BaseEntity> list = filterList(constraint);
            results.values = list;
            results.count = list.size();
        }
        processing = false;

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }
	
	/**
	 * Position of the query inside the entity's lowercased secondary tag, or -1; the query is
	 * expected to be lowercase already.
	 */
	private int getSecondaryFieldMatch(BaseEntity entity,String queryText) {
		return entity.getSubSearchTag().toLowerCase().indexOf(queryText);
	}

    private double getMatchScore(BaseEntity entity, final String queryText) {
		System.out.println("type"+entity.getType());
		System.out.println("type"+entity.getName());
        // Starts from a plain copy of the name each time so spans painted for an earlier query do
        // not carry over; matchedText below is this same object, and paintSpan mutates it in
        // place.
        entity.setSearchMatchedString(new SpannableString(entity.getName()));
        final String originalText = entity.getName().toLowerCase();
        SpannableString matchedText = entity.getSearchMatchedString();

        int textLength = queryText.length();
        int originalTextLength = originalText.length();
        int max = 0, maxLastIndex = -1, maxFirstIndex = -1, gapCount = 0;
        // Half the query length, rounded down: the number of found letters a fuzzy match must
        // exceed, and also the distance-from-end limit in the search loop.
        int gapMax = textLength / 2;
        int[] assignedArr = new int[textLength];

        double matchScore = 0;
        // A one-letter query matches only as the first letter of the name, scoring exactly 1, and
        // skips the tag check.
        if (textLength == 1) {
            if (0 == originalText.indexOf(queryText)) {
                entity.setSearchMatchedString(paintSpan(matchedText, 0, 1, true));
                return 1;
            } else
                return 0;
        }

        // Whole-query substring: base 500, and the query letters are assigned to consecutive
        // positions from the first occurrence, so max equals the query length and no letter counts
        // as remaining.
        if (originalText.contains(queryText)) {
            matchScore += 500;
            maxFirstIndex = 0;
            maxLastIndex = textLength - 1;
            max = queryText.length();
            for (int i = 0; i < queryText.length(); i++) {
                assignedArr[i] = originalText.indexOf(queryText) + i;
            }
        } else {
            // Otherwise several passes run: pass -1 skips no query letter, and passes 0 up to
            // textLength*2/3 - 1 each skip the letter at that index, e.g. a 4-letter query tries
            // passes -1, 0 and 1. Each pass looks for the query letters in order, each after the
            // previous hit, and the pass with the most hits wins.
            for (int ignoreChar = -1; ignoreChar < (textLength * 2 / 3); ignoreChar++) {
                int charIndex = 0;
                int[] indexesArr = new int[textLength];
                // -1 marks a query character with no match, including the skipped one.
                Arrays.fill(indexesArr, -1);
                int localMatches = 0, localFirstIndex = -1, localLastIndex = -1, localGapCount = 0;

                for (int queryTextCharIndex = 0; queryTextCharIndex < textLength; queryTextCharIndex++) {
                    if (queryTextCharIndex == ignoreChar) {
                        //Skip if this char is ignored
                        continue;
                    }
                    // Searches only the part of the name after the previous hit, so assigned
                    // positions increase; indexOf gives a position relative to charIndex,
                    // converted to an absolute one below.
                    String originalTextSubstring = originalText.substring(charIndex, originalText.length());
                    indexesArr[queryTextCharIndex] = originalTextSubstring.indexOf(queryText.charAt(queryTextCharIndex));

                    // A missing letter stays -1 and the pass goes on, except that a miss on the
                    // last query letter ends the pass.
                    if (indexesArr[queryTextCharIndex] == -1) {
                        if (queryTextCharIndex == textLength - 1) {
                            break;
                        }
                    } else {
                        // For a letter in the first half of the query, a hit at a relative offset
                        // that leaves fewer than gapMax characters of the name ends the pass
                        // without counting it.
                        if (queryTextCharIndex < gapMax && ((originalTextLength - indexesArr[queryTextCharIndex]) < gapMax)) {
                            //Consider, when the last characters of a string exists in the string
                            break;
                        }

                        indexesArr[queryTextCharIndex] += charIndex;
                        charIndex = indexesArr[queryTextCharIndex] + 1;

                        localMatches++;
                        //First match
                        if (localFirstIndex == -1) {
                            localFirstIndex = queryTextCharIndex;
                        } else if (queryTextCharIndex > 0 && (indexesArr[queryTextCharIndex] - indexesArr[queryTextCharIndex - 1]) > 1) {
                            localGapCount++;
                        }
                        localLastIndex = queryTextCharIndex;
                    }
                }
                // Strictly greater, so among passes with equal hit counts the earliest one is
                // kept; assignedArr then shares this pass's array.
                if (localMatches > max) {
                    max = localMatches;
                    maxLastIndex = localLastIndex;
                    maxFirstIndex = localFirstIndex;
                    assignedArr = indexesArr;

                    gapCount = localGapCount;
                    // All but one character matched, stop searching
                    if ((max + 1) == textLength) {
                        break;
                    }
                }
            }
        }

		for (int idx : assignedArr) {
            System.out.println(idx+"<"+ max +"<"+gapCount);
        }
		
		// The tag score is 410 minus the tag position, e.g. a tag match at index 3 gives 407, and
		// it replaces the score only when the query is not a substring of the name.
		int subTagIndex = getSecondaryFieldMatch(entity,queryText);
		
		if(subTagIndex != -1 && matchScore < 500) {
			matchScore = 410 - subTagIndex;
		}

        //Amount of incorrect characters
        double charsRemaining = textLength - max;
		
        // A fuzzy match counts only if more than half the query letters were found and the query
        // is no longer than the name; otherwise the result is the tag score, or 0 without a tag
        // match.
        if ((max > gapMax) && (textLength <= originalTextLength)) {

            // The struck range starts where the first hit would put the query's first letter and
            // ends where the last hit would put the query's end, clamped to the name; e.g. query
            // cmra in camera assigns 0, 2, 4, 5, giving before 0 and after 6, clamped to 5.
            int before = assignedArr[maxFirstIndex] - maxFirstIndex;
            int after = assignedArr[maxLastIndex] + textLength - maxLastIndex;

            if (before < 0) before = 0;
            if (after >= originalTextLength) after = originalTextLength - 1;

            entity.setSearchMatchedString(paintSpan(matchedText, before, after, false));

            //Consider first match
            for (int i = 0; i < textLength; i++) {
                int l = assignedArr[i];
                if (l != -1) {
                    entity.setSearchMatchedString(paintSpan(matchedText, l, l + 1, true));
                } else {
                    // Each unmatched query letter lowers the score by 1/(i+1), so a miss near the
                    // start of the query costs more, e.g. 0.5 at index 1 against 0.25 at index 3.
                    matchScore -= 1.0 / (i + 1);
                }
            }

        } else {
			if (subTagIndex != -1) {
				return matchScore;
			} else if(subTagIndex == -1) {
				return 0;
			}
        }
		
        //Amount of uncovered gap
        int notMatchedChars = (assignedArr[maxLastIndex] - assignedArr[maxFirstIndex]) - (max) + 1;

        //Difference in length between original string and matched characters
        int originalStringLengthDifference = Math.abs(originalTextLength - max);

		if(originalText.contains("phar")) {
			System.out.println("gmail");
			System.out.println(maxLastIndex);
			System.out.println(maxFirstIndex);
			System.out.println(assignedArr[maxLastIndex] );
			System.out.println(assignedArr[maxFirstIndex]);
			System.out.println(max);
			System.out.println(notMatchedChars);
		}
		// Tier bonuses: all letters found with exactly one skipped letter in the span adds 390;
		// one letter missing adds 300 with one gap and 1 to 3 skipped letters, or 350 with no gap
		// and no skipped letter. Otherwise, unless every letter matched from name position 0 with
		// a 2- or 3-letter query, a single gap adds 20, while several gaps plus missing letters
		// and a first hit after query index 0 drop the entity.
		if(charsRemaining == 0 && notMatchedChars == 1) {
			matchScore += 390;
			System.out.println("Score started with ONE_GAP_FULL_MATCH:"+matchScore+": "+originalText);
		} else if(charsRemaining == 1 && gapCount == 1 && notMatchedChars > 0 && notMatchedChars < 4) {
            //string with gap of one char if length matches
			matchScore += 300.0;
			System.out.println("Score started with ONE_MISMATCH:"+matchScore+": "+originalText);
        } else if(charsRemaining == 1 && gapCount == 0 && notMatchedChars == 0) {
            matchScore += 350.0;
			System.out.println("Score started with ONE_MISMATCH:"+matchScore+": "+originalText);
        } else if(assignedArr[maxFirstIndex] != 0 || charsRemaining != 0 || queryText.length() >= 4) {
            if(gapCount == 1) {
                matchScore += 20f;
				System.out.println("Score started with ONE_GAP:"+matchScore+": "+originalText);
            } else if(gapCount > 0 && charsRemaining > 0 && maxFirstIndex != 0) {
                return 0;
            }
        } else {
			// The remaining case: 430, plus 20 when the last hit is the name's final character.
			matchScore += 430;
			if(assignedArr[maxLastIndex] == (originalTextLength - 1)) {
				matchScore += 20;
			}
			System.out.println("Score started with UPTO_3CHARS:"+matchScore+": "+originalText);
		}

        //Following condition takes care of consecutive combination matching
        matchScore += (max + (1.0 / (assignedArr[maxFirstIndex] + 1)));

        if (maxLastIndex == (textLength - 1))
            matchScore += 1.0;

        if(notMatchedChars == 0 && charsRemaining > 0)
            matchScore += (1.0 / charsRemaining);
        else
            matchScore += (1.0 / (notMatchedChars + charsRemaining + 1.0));

        matchScore += queryText.length();
		// Subtracts 1 when the name has a space before the last hit, so matches that run into a
		// later word rank below ones inside the first word.
		if(originalText.contains(" ") && originalText.indexOf(" ") < assignedArr[maxLastIndex]) {
			matchScore -= 1.0;
		}
        matchScore += (1.0 / (gapCount + 1));
        matchScore += (0.05 / (originalStringLengthDifference + 1));

        return matchScore;
    }

    /**
     * Lowercases and trims the constraint before scoring, matching the lowercase name and tag used
     * in getMatchScore. An exception while scoring one entity is printed and that entity is left
     * out; the rest are still scored.
     */
    private List<BaseEntity> filterList(CharSequence constraint) {
        String queryText = constraint.toString().toLowerCase().trim();

        List<BaseEntity> queryResultList = new ArrayList<>();
        Map<BaseEntity, Double> queryResultMap = new HashMap<BaseEntity, Double>();
        double matchScore;

        if (queryText.length() > 0) {
            for (BaseEntity currentValue : listObjects) {
                try {
                    matchScore = getMatchScore(currentValue, queryText);
                    if (matchScore > 0) {
                        queryResultMap.put(currentValue, matchScore);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Ordering is by score, highest first, so the twenty kept below are the best-scoring ones.
        queryResultMap = sortByComparator(queryResultMap);

        Iterator<BaseEntity> itr = new ArrayList<BaseEntity>(queryResultMap.keySet()).iterator();

        while (itr.hasNext()) {
            queryResultList.add(itr.next());
            if (queryResultList.size() == MAX_RESULTS) {
                break;
            }
        }

        return queryResultList;
    }

    /**
     * Returns a LinkedHashMap so iterating its keys gives the sorted order; equal scores fall back
     * to lowercase name, ascending.
     */
    private Map<BaseEntity, Double> sortByComparator(Map<BaseEntity, Double> unsortMap) {
        // Convert Map to List
        List<Map.Entry<BaseEntity, Double>> list = new LinkedList<>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list,
                new Comparator<Map.Entry<BaseEntity, Double>>() {
                    public int compare(Map.Entry<BaseEntity, Double> o1,
                                       Map.Entry<BaseEntity, Double> o2) {
                        //if values are same then order by name
                        if (o2.getValue().equals(o1.getValue())) {
                            return o1.getKey().getName().toLowerCase().compareTo(o2.getKey().getName().toLowerCase());
                        } else {
                            return (o2.getValue()).compareTo(o1.getValue());
                        }
                    }
                });

        // Convert sorted map back to a Map
        Map<BaseEntity, Double> sortedMap = new LinkedHashMap<>();
        for (Iterator<Map.Entry<BaseEntity, Double>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<BaseEntity, Double> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Mutates inputString in place and returns the same object. A matched range becomes bold, 10%
     * larger and colored with textColoring[0]; an unmatched range gets a strikethrough and
     * textColoring[1]. getSpans returns any strikethrough overlapping the range, so painting one
     * matched letter also removes a strikethrough that covers a wider range.
     */
    private SpannableString paintSpan(SpannableString inputString, int start, int end, boolean isMatched) {
        int colorIndex;
        // remove strikethrough spans in the matched range
        if (isMatched) {
            StrikethroughSpan[] _StrikethroughSpans = inputString.getSpans(start, end, StrikethroughSpan.class);
            for (StrikethroughSpan _strikethroughSpan : _StrikethroughSpans) {
                inputString.removeSpan(_strikethroughSpan);
            }

            //relative font size to 110%
            inputString.setSpan(new RelativeSizeSpan(1.1f), start, end, 0);
            //make font bold
            inputString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);
            colorIndex = 0;
        } else {
            //unmatched gap
            inputString.setSpan(new StrikethroughSpan(), start, end, 0);
            colorIndex = 1;
        }
        inputString.setSpan(new ForegroundColorSpan(textColoring[colorIndex]), start, end, 0);
        return inputString;
    }
}
