/*
 * Computes the 12-channel calibration values a light should show at a given minute of the day, for
 * previewing a program of timed points. The constructor loads the color-region table and a Func
 * helper. getCalibrationData finds the points on either side of the minute with getLeftPoint and
 * getRightPoint, turns each into a channel array, and blends the two by the fraction from
 * getRegion and getPart. Points are expected in ascending minute order, and the timeline wraps
 * past midnight from the last point to the first. A lunar window, set through the setLunarCycle
 * methods, replaces all of this with a stored moon calibration.
 */
package com.lorrilor.function;

import android.content.Context;

import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.ColorRegion_DataStruct;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.value.ColorRegion_value;

import java.util.Hashtable;

public class PreViewImp implements Preview {

	Func mFunc;
	Device device;
	Program program;
	ProgramPoint[] programPoint;

	/**
	 * Minutes in a day (1440), used to measure spans that cross midnight.
	 */
	final int DayMinutes = 24 * 60;
	/**
	 * Calibration indexes passed to device.getCalibration for the blue and red moon types.
	 */
	final int moon_blue = 33;
	final int moon_red = 30;
	/**
	 * The default window of 0 to 1440 makes isLunarCyce false for every minute of a day, even when
	 * the cycle is switched on.
	 */
	int LunarCycle_Start_minuteOfDay = 0;
	int LunarCycle_Stop_minuteOfDay = DayMinutes;
	int LunarCycle_Moon_Type = 0;
	Context _context;
	/**
	 * Filled in the constructor and passed to every Func channel lookup.
	 */
	Hashtable<String, ColorRegion_DataStruct> ht = new Hashtable<String, ColorRegion_DataStruct>();
	boolean isOpenLuarCycle = false;

	public PreViewImp(Context context, Device device, Program program, ProgramPoint[] p) {
		_context = context;
		initColorPickData();
		mFunc = new Func(_context);
		this.device = device;
		this.program = program;
		programPoint = p;
	}

	@Override
	public void setPoint(ProgramPoint[] p) {
		programPoint = p;
	}

	@Override
	public ProgramPoint getLeftPoint(int MinuteOfDay) {

		// A single point is both neighbors, so the preview stays constant all day.
		if (programPoint.length == 1)
			return programPoint[0];

		ProgramPoint leftP = null;
		// Scans backward for the last point strictly before the minute; with points at 360, 720
		// and 1080, minute 500 gives 360.
		for (int i = programPoint.length - 1; i >= 0; i--) {
			if (programPoint[i].getMinute_of_day() < MinuteOfDay) {
				leftP = programPoint[i];
				break;
			}
		}
		// No earlier point means the minute is at or before the first point, so the left neighbor
		// wraps to the last one: minute 100 gives 1080.
		if (leftP == null) {
			if (programPoint != null && programPoint.length > 1)
				if (MinuteOfDay <= programPoint[0].getMinute_of_day())
					return programPoint[programPoint.length - 1];
		}
		return leftP;
	}

	@Override
	public ProgramPoint getRightPoint(int MinuteOfDay) {
		if (programPoint.length == 1)
			return programPoint[0];
		ProgramPoint rightP = null;

		// Forward scan for the first point at or after the minute; minute 500 gives 720.
		for (int i = 0; i < programPoint.length; i++) {
			if (programPoint[i].getMinute_of_day() >= MinuteOfDay) {
				rightP = programPoint[i];
				break;
			}
		}
		// Past the last point, the right neighbor wraps to the first: minute 1200 gives 360.
		if (rightP == null) {
			if (programPoint != null && programPoint.length > 1)
				if (MinuteOfDay >= programPoint[programPoint.length - 1].getMinute_of_day())
					return programPoint[0];
		}
		return rightP;
	}

	@Override
	public int[] getCalibrationData(int MinuteOfDay) {

		int CalibrationData[] = new int[12];

		// when lunarCycle is on,only return moon calibration
		if (isLunarCyce(MinuteOfDay))
		{
			if(LunarCycle_Moon_Type	== 1) //blue moon
			{
				CalibrationData = device.getCalibration(moon_blue);
			}else if(LunarCycle_Moon_Type == 2)
			{
				CalibrationData = device.getCalibration(moon_red);//red moon
			}else
				CalibrationData = new int[12];
		}
		else {
			if (device != null) {

				ProgramPoint lp = getLeftPoint(MinuteOfDay);
				ProgramPoint rp = getRightPoint(MinuteOfDay);
				int[] cl, cr; 
				Calibration c[] = device.getCalibrationAllIntArray();
				// A point at zero intensity becomes all ones. If its angle is strictly between 90
				// and 270 and a red or green level is set, channel 5 takes green and channel 11
				// takes red.
				if (lp.getIntensity() == 0) {
					cl = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
					if (lp.getAngle() > 90 && lp.getAngle() < 270) {
						if(lp.getRed()>0 || lp.getGreen()>0)
							cl = new int[] { 1, 1, 1, 1, 1, lp.getGreen(), 1, 1, 1, 1, 1, lp.getRed() };
						
					}
				} else {
					// Angles from 90 up to 270 resolve one color from the angle, and the rest use
					// two colors. Only the first path lets the point's red and green override
					// channels 11 and 5.
					if(lp.getAngle()>=90 && lp.getAngle()<270)
					{
						int t[] = mFunc.getTouchChanelindex(_context, lp.getAngle(), lp.getIntensity(), ht,mFunc.angleToColor(lp.getAngle())[0], c);
						cl = mFunc.checkCalibrationData650(t);
						if(lp.getRed()>0)
							cl[11] =  lp.getRed();
						if(lp.getGreen()>0)
							cl[5] =  lp.getGreen();
					}
					else
					{
					 	int t[] = mFunc.getTouchChanelindex_271_90(_context,lp.getAngle(), lp.getIntensity(), ht, mFunc.angleToColor(lp.getAngle())[0],mFunc.angleToColor(lp.getAngle())[1],c);
					 	cl = mFunc.checkCalibrationData650(t);
					}
						
				}
				// Same conversion for the right-hand point.
				if (rp.getIntensity() == 0) {
					cr =  new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
					if (rp.getAngle() > 90 && rp.getAngle() < 270) {
						if(rp.getRed()>0 || rp.getGreen()>0)
							cr =  new int[] { 1, 1, 1, 1, 1, rp.getGreen(), 1, 1, 1, 1, 1, rp.getRed() };
						
					}
				} else{
					if(rp.getAngle()>=90 && rp.getAngle()<270)
					{
						int t[] = mFunc.getTouchChanelindex(_context, rp.getAngle(), rp.getIntensity(), ht,mFunc.angleToColor(rp.getAngle())[0], c);
						cr = mFunc.checkCalibrationData650(t);
						if(rp.getRed()>0)
							cr[11] =  rp.getRed();
						if(rp.getGreen()>0)
							cr[5] =  rp.getGreen();
					}
					else
					{
						int t[] = mFunc.getTouchChanelindex_271_90(_context,rp.getAngle(), rp.getIntensity(), ht,mFunc.angleToColor(rp.getAngle())[0],mFunc.angleToColor(rp.getAngle())[1],c);
						cr = mFunc.checkCalibrationData650(t);
					}
				}
				// A zero span, as with one point or two points at the same minute, skips the blend
				// and keeps the left values; this also keeps getPart from dividing by zero.
				if (getRegion(lp, rp, MinuteOfDay) != 0) {
					double part = getPart(lp, rp, MinuteOfDay);
					int d[] = new int[12];
					for (int i = 0; i < cl.length; i++) {

						// Linear blend truncated to int: left 100, right 200 and part 0.25 give
						// 125.
						d[i] = (int) ((double) cl[i] * (1 - part) + (double) cr[i] * part);

					}
					cl = d;

				}

				// Green and red are saved after blending so they survive the dawn reset below.
				int g = cl[5];
				int r = cl[11];
				// Going from dark to lit, the blend is kept only for the 10 minutes up to the
				// right point; with rp at 400, minutes 390 to 400 fade and every other minute gets
				// all ones.
				if (lp.getIntensity() == 0 && rp.getIntensity() > 0)
				{
					//dawn
					if(rp.getMinute_of_day()-10 >=0)
					{
						if(MinuteOfDay > rp.getMinute_of_day() || MinuteOfDay <rp.getMinute_of_day()-10)
							cl = new int[] {1,1,1,1,1,1,1,1,1,1,1,1};
					}
					else  //rp.getMinute_of_day()-10 < 0
					{
						// When the right point falls before minute 10, the blend is kept only for
						// minutes above 1430 plus its minute; with rp at 5 that is 1436 to 1439.
						if(MinuteOfDay <= DayMinutes + rp.getMinute_of_day()-10 || MinuteOfDay < rp.getMinute_of_day()-10)
						{
							cl = new int[] {1,1,1,1,1,1,1,1,1,1,1,1};
						}
					}
				}
				// If either point is in the 90–270 range, channels 5 and 11 get back their blended
				// values even after a reset.
				if ((lp.getAngle() > 90 && lp.getAngle() < 270) || (rp.getAngle() > 90 && rp.getAngle() < 270)) {
						cl[5] = g;
						cl[11] = r;
				}
				CalibrationData = cl;

			}
		}
		return CalibrationData;
	}

	@Override
	public int getPreViewPointSize() {
		return (programPoint == null) ? 0 : programPoint.length;
	}


	@Override
	public boolean isLunarCyce(int nowMinuteOfDay)
	{
		if(!isOpenLuarCycle)
			return false;
		
		// Start is set as dawn and stop as dusk, and the moon shows outside the dawn-to-dusk span.
		// With dawn 1200 and dusk 360, minutes 361 to 1199 are lunar.
		if(LunarCycle_Stop_minuteOfDay < LunarCycle_Start_minuteOfDay )
		{
			if(nowMinuteOfDay > LunarCycle_Stop_minuteOfDay && nowMinuteOfDay < LunarCycle_Start_minuteOfDay)
				return true;
		}else
		{
			// With dawn 360 and dusk 1200, minutes below 360 or above 1200 are lunar; the boundary
			// minutes themselves are not.
			if(nowMinuteOfDay < LunarCycle_Start_minuteOfDay || nowMinuteOfDay > LunarCycle_Stop_minuteOfDay)
				return true;
		}

		return false;
	}

	@Override
	public int getLuarCycleStart()
	{
		return LunarCycle_Start_minuteOfDay;
	}
	
	@Override
	public int getLUnarCycleStop()
	{
		return LunarCycle_Stop_minuteOfDay;
	}
	
	/**
	 * Called from the constructor before mFunc is built; ht already exists from its field
	 * initializer.
	 */
	private void initColorPickData() {
		ColorRegion_value v = new ColorRegion_value();

		ht = v.setColorRegion(ht);
	}

	@Override
	public boolean isLastPoint(int minuteOfDay) {

		// Needs at least two points, so with a single point getRegion sees no wrap.
		if (programPoint != null && programPoint.length >1)
			return minuteOfDay == programPoint[programPoint.length - 1].getMinute_of_day();
		else
			return false;
	}

	@Override
	public boolean isFirstPoint(int minuteOfDay) {
		if (programPoint != null && programPoint.length >1)
			return minuteOfDay == programPoint[0].getMinute_of_day();
		else
			return false;
	}

	@Override
	public int getRegion(ProgramPoint lp, ProgramPoint rp, int nowMinuteOfDay)
	{
		
		int region = 0;
		// A right point at the first point's minute means the span wraps past midnight: lp 1080
		// and rp 360 give 1440 - 1080 + 360 = 720.
		if (isFirstPoint(rp.getMinute_of_day())) {
			if (nowMinuteOfDay > lp.getMinute_of_day())
				region = DayMinutes - lp.getMinute_of_day() + rp.getMinute_of_day();
			else
				region =  DayMinutes - lp.getMinute_of_day() + rp.getMinute_of_day();
		} else {
			region =  Math.abs(lp.getMinute_of_day() - rp.getMinute_of_day());
		}
		return region;
	}
	
	@Override
	public double getPart(ProgramPoint lp,ProgramPoint rp,int nowMinuteOfDay)
	{
		
		int region = getRegion(lp,rp,nowMinuteOfDay);
		double part = 0;
		
		// Counts minutes since the left point, across midnight when the span wraps; with lp 1080
		// and rp 360, minute 1200 gives 120/720 ≈ 0.17 and minute 100 gives 460/720 ≈ 0.64.
		if (isFirstPoint(rp.getMinute_of_day())) {
			if (nowMinuteOfDay > lp.getMinute_of_day())
				part = Math.abs(nowMinuteOfDay - lp.getMinute_of_day());
			else
				part = DayMinutes - lp.getMinute_of_day() + nowMinuteOfDay;
		} else {
			// Without a wrap, lp 360, rp 720 and minute 500 give 140/360 ≈ 0.39.
			part = Math.abs(nowMinuteOfDay - lp.getMinute_of_day());
		}

		part = part / region;
		
		return part;
	}

	@Override
	public void setLunarCycle(boolean open) {
		isOpenLuarCycle = open;
	}

	/**
	 * Dawn sets the start bound and dusk the stop bound that isLunarCyce compares against.
	 */
	@Override
	public void setLunarCycleDawn(int t) {
		LunarCycle_Start_minuteOfDay = t;
	}

	@Override
	public void setLunarCycleDask(int t) {
		LunarCycle_Stop_minuteOfDay = t;
	}

	/**
	 * Read by getCalibrationData: 1 picks the blue moon calibration, 2 the red, and any other
	 * value gives all zeros.
	 */
	@Override
	public void setLunarCycleType(int type) {
		LunarCycle_Moon_Type  = type;
	}
}
