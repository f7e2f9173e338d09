/*
 * Classifies one traced gesture as an integer code by turning its points into a short sequence of
 * compass-direction runs and matching that sequence against fixed tables. classifyGesture finds
 * the bounding box and shifts every record so the box starts at zero, which changes the caller's
 * list. It then uses findEdgePoint to trim both ends, thins the points, labels each remaining move
 * with one of eight directions, merges equal neighbours and dispatches on the run count. The
 * static fields are shared by every call. It returns -1 when no pattern matches.
 */
package com.elvator.phonepackage;

import android.graphics.Rect;

import com.elvator.common.PositionRecord;

import java.util.ArrayList;
import java.util.List;

public final class GestureClassifier {
	/**
	 * Two-slot ring filled only by the direction-0 branch; slot flips between 0 and 1 on each
	 * write, so the two most recent values are kept.
	 */
	private static int[] savedYs = new int[2];
	private static int slot = 0;

	private static int originX = 1000;
	private static int maxX = 0;
	private static int originY = 1000;
	private static int maxY = 0;

	/**
	 * This is tan 22.5°, so a move counts as axial when its minor component is under this fraction
	 * of its major one, and diagonal otherwise.
	 */
	private static double diagRatio = 0.414213562;

	/**
	 * Package-visible and cleared at the start of each call, so it only ever holds the runs of the
	 * latest gesture.
	 */
	static ArrayList<DirectionRun> strokes = new ArrayList<DirectionRun>();

	/**
	 * Precondition: records is non-empty, because of get(0). Each record's startIndex is read as x
	 * and endIndex as y.
	 */
	public static int classifyGesture(List<PositionRecord> records,
			int xThreshold) {
		// The trace's bounding box gives the line thickness the filtering below works with.
		originX = maxX = records.get(0).startIndex;
		originY = maxY = records.get(0).endIndex;
		for (PositionRecord record : records) {
			originX = Math.min(originX, record.startIndex);
			maxX = Math.max(maxX, record.startIndex);
			originY = Math.min(originY, record.endIndex);
			maxY = Math.max(maxY, record.endIndex);
		}
		int drawWidth = maxX - originX;
		int drawHeight = maxY - originY;
		int drawSize = Math.max(drawWidth, drawHeight);
		// After this shift, x runs from 0 to drawWidth and y from 0 to drawHeight.
		final int xOrigin = originX, yOrigin = originY;
		// 平移到原点
		for (int i = 0; i < records.size(); i++) {
			records.get(i).startIndex -= xOrigin;
			records.get(i).endIndex -= yOrigin;
		}
		
		// Example: drawSize 160 gives lineThickness 20, and 60 halved gives threshold 30;
		// edgeWidth on the next line is 10.
		int lineThickness = drawSize / 8;
		int threshold=lineThickness*3;
		// Halves threshold, rounding up: 45 becomes 23, 60 becomes 30.
		if((threshold&1)!=0) {
			threshold=(threshold>>1)+1;
		} else {
			threshold=(threshold>>1);
		}
		int edgeWidth = drawSize >> 4;// 直线的粗细

		// 所有头尾去除粗线
		int firstIndex = findEdgePoint(records, true, edgeWidth, edgeWidth), lastIndex = findEdgePoint(
				records, false, edgeWidth, edgeWidth);
		// Holds the points kept after thinning, starting with a copy of the trimmed start point.
		final List<PositionRecord> noise = new ArrayList<PositionRecord>();
		// item is the list element itself, so the copyFrom calls below write into records at
		// firstIndex.
		PositionRecord item = records.get(firstIndex);
		PositionRecord nextItem;
		noise.add(new PositionRecord(item));
		PositionRecord lastItem = new PositionRecord(item);

		if (records.size() > firstIndex + 1) {
			nextItem = records.get(firstIndex + 1);
			int i = firstIndex + 1;
			// item walks the points before lastIndex with nextItem one step ahead, and lastItem is
			// the most recently kept point.
			for (; i < lastIndex; i++) {
				item.copyFrom(nextItem);
				nextItem = records.get(i + 1);
				// 处理直线两端、连续坐标问题
				if (item.startIndex != lastItem.startIndex
						|| item.endIndex != lastItem.endIndex) {
					// A point is dropped when its neighbours lie within lineThickness on each axis
					// and their summed distance is under threshold. Example: with thickness 20 and
					// threshold 30, neighbours (0,0) and (12,10) give 12+10=22, so the point
					// between them is dropped.
					int dx = Math.abs(lastItem.startIndex - nextItem.startIndex),
							dy = Math.abs(lastItem.endIndex - nextItem.endIndex);
					boolean contained = dy < lineThickness && dx < lineThickness
							&& dx + dy < threshold;
					// A point that is a strict peak or valley on either axis against both
					// neighbours is kept, which preserves corners.
					if (contained) {
						// 不是上下左右
						if (item.endIndex > lastItem.endIndex
								&& item.endIndex > nextItem.endIndex)
							contained = false;
						else if (item.endIndex < lastItem.endIndex
								&& item.endIndex < nextItem.endIndex)
							contained = false;
						else if (item.startIndex > lastItem.startIndex
								&& item.startIndex > nextItem.startIndex)
							contained = false;
						else if (item.startIndex < lastItem.startIndex
								&& item.startIndex < nextItem.startIndex)
							contained = false;
					}

					if (!contained) {
						lastItem.copyFrom(item);
						noise.add(new PositionRecord(item));
					}
				}
			}
			// 最后一个无法预见
			if (i == lastIndex)
				noise.add(new PositionRecord(nextItem));
		}
		// 方向转换
		int[] xMoves = new int[noise.size() - 1];// x 轴左-右正数
		// With only one kept point both arrays are empty, no runs form, and the method ends at -1.
		int[] yMoves = new int[noise.size() - 1];// y 轴上-下正数
		PositionRecord previousItem = noise.get(0);
		for (int i = 1; i < noise.size(); i++) {
			item = noise.get(i);
			xMoves[i - 1] = item.startIndex - previousItem.startIndex;
			yMoves[i - 1] = item.endIndex - previousItem.endIndex;

			previousItem = item;
		}

		int currentComponent = -1, component;
		DirectionRun currentRun = null;

		strokes.clear();
		// A direction is recorded only when it occurs on two consecutive non-zero moves. The first
		// occurrence waits in currentRun and is flushed when the repeat arrives, and later repeats
		// are added directly. Example: directions 1,1,7 give strokes [1,1], and the lone 7 is
		// dropped. Zero moves leave currentComponent unchanged.
		for (int i = 0; i < xMoves.length; i++) {
			final int xMove = xMoves[i], yMove = yMoves[i];
			final int xMoveAbs = Math.abs(xMove), yMoveAbs = Math.abs(yMove);

			// 以左上角为原点
			// 0 点
			// 1 右
			// 2 右上
			// 3 上
			// 4 左上
			// 5 左
			// 6 左下
			// 7 下
			// 8 右下
			if (xMoveAbs < 5 && yMoveAbs < 5) {// 忽略小项目
				// Moves under 5 on both axes get 0 and are skipped at the run step.
				component = 0;
			} else if (xMoveAbs < 5) {// 上下
				if (yMove > 0) {
					component = 7;
				} else {
					component = 3;
				}
			} else if (yMoveAbs < 5) {// 左右
				if (xMove > 0) {
					component = 1;
				} else {
					component = 5;
				}
			} else if (xMove > 0) {// 右侧3角
				if (yMove > 0) {// 右下
					// Example: move (10,3) has 10×0.414=4.14 > 3, so it is 1 (right); move (10,6)
					// has 4.14 < 6, so it is 8 (down-right).
					if (xMoveAbs > yMoveAbs) {
						if ((double) xMoveAbs * diagRatio > (double) yMoveAbs) {
							component = 1;
						} else {
							component = 8;
						}
					} else {
						if ((double) yMoveAbs * diagRatio > (double) xMoveAbs) {
							component = 7;
						} else {
							component = 8;
						}
					}
				} else {// 右上
					if (xMoveAbs > yMoveAbs) {
						if ((double) xMoveAbs * diagRatio > (double) yMoveAbs) {
							component = 1;
						} else {
							component = 2;
						}
					} else {
						if ((double) yMoveAbs * diagRatio > (double) xMoveAbs) {
							component = 3;
						} else {
							component = 2;
						}
					}
				}
			} else {// 左侧3角
				if (yMove > 0) {// 左下
					if (xMoveAbs > yMoveAbs) {
						if ((double) xMoveAbs * diagRatio > (double) yMoveAbs) {
							component = 5;
						} else {
							component = 6;
						}
					} else {
						if ((double) yMoveAbs * diagRatio > (double) xMoveAbs) {
							component = 7;
						} else {
							component = 6;
						}
					}
				} else {// 左上
					if (xMoveAbs > yMoveAbs) {
						if ((double) xMoveAbs * diagRatio > (double) yMoveAbs) {
							component = 5;
						} else {
							component = 4;
						}
					} else {
						if ((double) yMoveAbs * diagRatio > (double) xMoveAbs) {
							component = 3;
						} else {
							component = 4;
						}
					}
				}
			}
			if (component != 0) {
				if (component == currentComponent) {
					if (currentRun != null) {
						strokes.add(new DirectionRun(currentRun));
						currentRun = null;
					}
					strokes.add(new DirectionRun(component, xMoves[i],
							yMoves[i]));
				} else {
					currentRun = new DirectionRun(component, xMoves[i],
							yMoves[i]);
					currentComponent = component;
				}
			}

		}

		// 相同的合并
		ArrayList<DirectionRun> collapsedStrokes = new ArrayList<DirectionRun>();
		// Equal neighbours are summed into the first run of each group, which changes the
		// DirectionRun objects held in strokes.
		if (strokes.size() > 0) {
			DirectionRun ds = strokes.get(0), nds;
			for (int i = 1; i < strokes.size(); i++) {
				nds = strokes.get(i);
				if (ds.direction == nds.direction) {
					ds.deltaX += nds.deltaX;
					ds.deltaY += nds.deltaY;
				} else {
					collapsedStrokes.add(ds);
					ds = nds;
				}
			}

			collapsedStrokes.add(ds);
		}
		// Dispatches on the number of merged runs and then on their directions; some codes split
		// on run length. Example: a single downward run with deltaY 500 gives 16, and one with 300
		// gives 1.
		if (collapsedStrokes.size() == 1) {
			DirectionRun fr = collapsedStrokes.get(0);
			if (fr.direction == 7) {
				return fr.deltaY > 440 ? 16 : 1;
			} else if (fr.direction == 1)
				return 2;
			else if (fr.direction == 8) {
				return fr.deltaY > xThreshold ? 33 : 4;

			}else if (fr.direction == 6) {
				return fr.deltaY > xThreshold ? 32 : 7;
			} else if (fr.direction == 0) {
				// Stores the y of the first kept point, in the shifted coordinates.
				savedYs[slot] = noise.get(0).endIndex;
				slot = 1 - slot;
				return 22;
			} else if (fr.direction == 5)
				return 37;
			else if (fr.direction == 3)
				return 49;
		} else if (collapsedStrokes.size() == 2) {
			DirectionRun fr = collapsedStrokes.get(0), sr = collapsedStrokes
					.get(1);
			if (fr.direction == 1) {
				if (sr.direction == 7)
					return sr.deltaY > xThreshold ? 17 : 3;
				else if (sr.direction == 6)
					return 9;
				else if (sr.direction == 5)
					return 28;
			} else if (fr.direction == 5) {
				if (sr.direction == 7)
					return sr.deltaY > xThreshold ? 12 : 5;
				else if (sr.direction == 8)
					return 39;
				else if (sr.direction == 1)
					return 54;
			} else if (fr.direction == 7) {
				if (sr.direction == 1)
					return fr.deltaY > xThreshold ? 15 : 6;
				else if (sr.direction == 5)
					return fr.deltaY > xThreshold ? 46 : 8;
				else if (sr.direction == 3)
					return 11;
				else if (sr.direction == 2)
					return 10;
				else if (sr.direction == 8)
					return 47;
				else if (sr.direction == 6)
					return 40;
				else if (sr.direction == 4)
					return 43;
			} else if (fr.direction == 6) {
				if (sr.direction == 7)
					return sr.deltaY > xThreshold ? 13 : 29;
				else if (sr.direction == 8)
					return 19;
				else if (sr.direction == 1)
					return 20;
				else if (sr.direction == 2)
					return 34;
			} else if (fr.direction == 8) {
				if (sr.direction == 5)
					return 18;
				else if (sr.direction == 2)
					return 21;
				else if (sr.direction == 4)
					return 35;
				else if (sr.direction == 7)
					return 36;
				else if (sr.direction == 6)
					return 42;
			} else if (fr.direction == 2) {
				if (sr.direction == 8)
					return 23;
				else if (sr.direction == 7)
					return 48;
			} else if (fr.direction == 3) {
				if (sr.direction == 7)
					return 24;
				else if (sr.direction == 8)
					return 25;
				else if (sr.direction == 1)
					return 27;
			}
		} else if (collapsedStrokes.size() == 3) {
			DirectionRun fir = collapsedStrokes.get(0), sir = collapsedStrokes
					.get(1), tir = collapsedStrokes.get(2);
			// Accepts down or down-left for the first and third runs, with left or down-left in
			// the middle.
			if ((fir.direction == 7 || fir.direction == 6) && (sir.direction == 5 || sir.direction == 6)
					&& (tir.direction == 7 || tir.direction == 6)) {
				return 14;
			} else if (fir.direction == 1 && sir.direction == 7 && tir.direction == 5)
				return 30;
			else if (fir.direction == 6 && sir.direction == 7 && tir.direction == 8)
				return 31;
			else if (fir.direction == 7 && sir.direction == 1 && tir.direction == 7)
				return 41;
			else if (fir.direction == 7 && sir.direction == 1 && tir.direction == 5)
				return 44;
			else if (fir.direction == 7 && sir.direction == 5 && tir.direction == 1)
				return 45;
			else if (fir.direction == 1 && sir.direction == 7 && tir.direction == 3)
				return 50;
			else if (fir.direction == 5 && sir.direction == 7 && tir.direction == 1)
				return 51;
			else if (fir.direction == 5 && sir.direction == 7 && tir.direction == 3)
				return 38;
			else if (fir.direction == 7 && sir.direction == 3 && tir.direction == 7)
				return 63;
			else if (fir.direction == 7 && sir.direction == 2 && tir.direction == 7)
				return 65;
		} else if (collapsedStrokes.size() == 4) {
			DirectionRun fir = collapsedStrokes.get(0), sir = collapsedStrokes
					.get(1), tir = collapsedStrokes.get(2), ftr = collapsedStrokes
					.get(3);
			if (fir.direction == 6 && sir.direction == 7 && tir.direction == 8 && ftr.direction == 1)
				return 31;
			else if (fir.direction == 5 && sir.direction == 6 && tir.direction == 7 && ftr.direction == 8)
				return 31;
		} else if (collapsedStrokes.size() == 5) {
			DirectionRun fir = collapsedStrokes.get(0), sir = collapsedStrokes
					.get(1), tir = collapsedStrokes.get(2), ftr = collapsedStrokes
					.get(3), fftr = collapsedStrokes.get(4);
			if (fir.direction == 5 && sir.direction == 6 && tir.direction == 7 && ftr.direction == 8
					&& fftr.direction == 1)
				return 31;

		}

		{
			// Fallback for three or more runs: a group of 2/3 runs followed by a group of 7/8 runs
			// gives 23.
			if (collapsedStrokes.size() >= 3
					&& matchesDirections(collapsedStrokes, new int[] { 2, 3 },
							new int[] { 7, 8 }))
				return 23;

		}
		return -1;
	}

	/**
	 * 找到最前或最后边的坐标
	 * @param pointList 坐标
	 * @param fromFront	是否从前面开始找
	 * @param xThreshold 笔划宽度
	 * @param yThreshold 笔划高度
	 * @return 坐标的下标
	 */
	private static int findEdgePoint(List<PositionRecord> pointList,
			boolean fromFront, int xThreshold, int yThreshold) {
		// Scans from one end, growing a box over the visited points until its width passes
		// xThreshold or its height passes yThreshold. It then picks the extreme coordinate on the
		// side opposite to where the box grew. If no scan passes a threshold, it returns the
		// starting index, 0 or size-1.
		int firstIndex, lastIndex, step;// 为下次进行增加
		if (fromFront) {
			firstIndex = 0;
			lastIndex = pointList.size();
			step = 1;
		} else {
			firstIndex = pointList.size() - 1;
			lastIndex = -1;
			step = -1;
		}
		// The box starts inverted, so the first point sets all four edges.
		Rect rect = new Rect(32767, 32767, -32767, -32767);// 反过来
		Rect lastRect = new Rect(rect);
		PositionRecord pr;
		int i = firstIndex;
		for (; i != lastIndex; i += step) {
			pr = pointList.get(i);
			if (pr.startIndex < rect.left)
				rect.left = pr.startIndex;
			if (pr.startIndex > rect.right)
				rect.right = pr.startIndex;
			if (pr.endIndex < rect.top)
				rect.top = pr.endIndex;
			if (pr.endIndex > rect.bottom)
				rect.bottom = pr.endIndex;

			if (rect.right - rect.left > xThreshold
					|| rect.bottom - rect.top > yThreshold)
				break;

			lastRect.set(rect);
		}
		if (i != lastIndex) {
			// Widens the range so the point that broke the limit is included in the key search.
			lastIndex = i + step;
			// 找到是极值点
			if (rect.right - rect.left > xThreshold) {
				int key;
				// Example, scanning forwards with xThreshold 10: x values 50, 48, 45, 39 break at
				// 39 because 50-39=11. Since 39 < 45, key is 50, and exactly one point has it, so
				// index 0 is returned.
				if (rect.left < lastRect.left)
					key = rect.right;
				else
					key = rect.left;
				i = 0;
				for (int j = firstIndex; j != lastIndex; j += step) {
					pr = pointList.get(j);
					if (pr.startIndex == key) {
						i++;
					}
				}
				// If several points share the key, the first in scan order is returned; a single
				// match becomes the result; with no match the start index stays.
				boolean ignore = i > 1;
				for (int j = firstIndex; j != lastIndex; j += step) {
					pr = pointList.get(j);
					if (pr.startIndex == key) {
						if (ignore)
							return j;
						firstIndex = j;
					}
				}
			} else {
				int key;
				if (rect.top < lastRect.top)
					key = rect.bottom;
				else
					key = rect.top;
				i = 0;
				for (int j = firstIndex; j != lastIndex; j += step) {
					pr = pointList.get(j);
					if (pr.endIndex == key) {
						i++;
					}
				}
				boolean ignore = i > 1;
				for (int j = firstIndex; j != lastIndex; j += step) {
					pr = pointList.get(j);
					if (pr.endIndex == key) {
						if (ignore)
							return j;
						firstIndex = j;
					}
				}
			}
		}

		return firstIndex;
	}

	/**
	 * True only when every run is a lead or a trail, the first run is a lead, no lead follows a
	 * trail, and at least one trail exists. Example: [2,3,8] matches, and [3,8,2] does not.
	 */
	private static boolean matchesDirections(
			ArrayList<DirectionRun> runQueue, int[] leads, int[] trails) {
		boolean lead = false, trail = false, any;
		for (DirectionRun run : runQueue) {
			any = false;
			for (int c : leads) {
				if (run.direction == c) {
					if (trail)
						return false;

					any = lead = true;
					break;
				}
			}
			if (!lead)
				return false;
			if (any)
				continue;

			for (int c : trails) {
				if (run.direction == c) {
					any = trail = true;
					break;
				}
			}
			if (any)
				continue;

			return false;
		}

		return lead && trail;
	}
}
