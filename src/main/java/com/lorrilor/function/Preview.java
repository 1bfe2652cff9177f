/*
 * Contract for previewing a program's light output over a day: neighbor lookup, interpolation span
 * and fraction, per-minute channel values, and a lunar window that overrides them.
 */
package com.lorrilor.function;

import com.lorrilor.datastruct.ProgramPoint;

public interface Preview {
	
	void setPoint(ProgramPoint[] p);
	ProgramPoint getLeftPoint(int MinuteOfDay);
	ProgramPoint getRightPoint(int MinuteOfDay);
	int[] getCalibrationData(int MinuteOfDay);
	int getPreViewPointSize();
	boolean isLunarCyce(int nowMinuteOfDay);

	int getLuarCycleStart();
	int getLUnarCycleStop();
	boolean isLastPoint(int minuteOfDay);
	boolean isFirstPoint(int minuteOfDay);
	/**
	 * Minutes between two neighboring points; getPart returns the share of them already elapsed.
	 */
	int getRegion(ProgramPoint lp, ProgramPoint rp, int nowMinuteOfDay);
	double getPart(ProgramPoint lp,ProgramPoint rp,int nowMinuteOfDay);


	void setLunarCycle(boolean open);
	void setLunarCycleDawn(int t);
	void setLunarCycleDask(int t);
	void setLunarCycleType(int type);

	
}
