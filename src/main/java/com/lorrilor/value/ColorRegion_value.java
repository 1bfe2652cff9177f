/*
 * Fills a Hashtable with a fixed set of named color regions. Each region holds two bounding
 * numbers, a name and three further numbers, and each is stored under its name.
 */
package com.lorrilor.value;

import com.lorrilor.datastruct.ColorRegion_DataStruct;

import java.util.Hashtable;

public class ColorRegion_value {


    /**
     * With null, a new table is created; otherwise entries are added to the given table, which is
     * then returned. Keys are names, so an existing entry with one of these names is replaced, and
     * all other entries are kept. All 18 names here are distinct, so 18 keys are written.
     */
    public  static Hashtable<String,ColorRegion_DataStruct> setColorRegion(Hashtable<String,ColorRegion_DataStruct> value)
    {
        if(value==null)
            value=new Hashtable<String, ColorRegion_DataStruct>();

        // csData is reassigned for every region, but each put has already stored its own object,
        // so earlier entries stay unchanged.
        ColorRegion_DataStruct csData=new ColorRegion_DataStruct(91,109 ,  "Sky Blue" , 24,25,26 	 ) ;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(110,129,  "Ocean Blue 7" ,21 ,22,23)	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(130, 149, "Ocean Blue 6" , 18,19,20 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(150, 169, "Ocean Blue 5" 		  ,15,16,17 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(170, 189, "Ocean Blue 4" 	, 12,13,14 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(190, 209, "Ocean Blue 3" 	, 9,10 ,11 )	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(210, 229, "Ocean Blue 2" ,6,7,8)	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(230,249,  "Ocean Blue 1" 			, 3,4,5 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(250, 267, "Deep Ocean Blue" 	,0 ,1 ,2)	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(270,271,"Indigo" 				    	, 48,49,50 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(285, 325, "Purple" 			, 51,52,53 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(325,339 , "Red" 		    					, 33,34,35 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(340,359,  "Orange" 	    					, 36,37,38 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(15, 64, 	"Yellow" 			 			, 39,40 ,41 )	;
        value.put(csData.name, csData);

         // Some bounds overlap: Green's 65 to 110 includes Sky Blue's 91 to 109 and Blue's 90.
         // Since lookup is by name, nothing in this table chooses between overlapping regions.
         csData=new ColorRegion_DataStruct(65,110,  "Green" 							, 42,43,44 ) 	;
        value.put(csData.name, csData);

         csData=new ColorRegion_DataStruct(90, 90, 	"Blue" 								, 45,46,47 )	;
          value.put(csData.name, csData);

          // Moon Red and Mood Blue use single values 400 and 401, which lie outside every other
          // entry's bounds.
          csData=new ColorRegion_DataStruct(400,400,  "Moon Red" 						, 27,28 ,29)	;
           value.put(csData.name, csData);

          csData=new ColorRegion_DataStruct(401,401,  "Mood Blue" 						, 30,31,32 )	;
          value.put(csData.name, csData);

        return value;

    }


}
