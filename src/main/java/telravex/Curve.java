/*
 * Holds one temperature-sensor curve: five header strings plus up to 200 breakpoints, kept both as
 * raw strings and as parsed doubles. Data comes in from an .xls sheet or a .340 text file through
 * loadFile, or from the instrument through readFromInstrument. It goes out through saveAs340,
 * downloadTemplate or writeToInstrument. Each loader fills rawValues and pointCount first and then
 * calls convertPoints, which turns them into values. The instrument methods hand the work to a
 * background thread and set busy, which that thread clears, so callers poll isBusy and, after a
 * read, isInErrorState.
 */
package telravex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;

/**
 * The curve class is designed to hold the data for a temperature sensor curve
 * (that is, a .340 file). It can also be read from or written to an instrument.
 *
 */

public class Curve{

    /**
     * Header fields are kept as the strings read from the file or instrument; isEmpty treats any
     * of the five still being null as no curve loaded.
     */
    String name=null;
    String serialNumber=null;
    String dataFormat=null;
    String setPointLimit=null;
    String tempCoefficientSign=null;
    
	/**
	 * Number of valid breakpoints; slots at or past this index in rawValues and values are unset
	 * or left over from an earlier load.
	 */
	int pointCount=0;	
    /**
     * Row 0 holds sensor units and row 1 temperature, as read before parsing; slot i is breakpoint
     * i+1.
     */
    String[][] rawValues; 
    /**
     * Parsed copy of rawValues with the same layout, filled by convertPoints and read by
     * saveAs340, downloadTemplate and CurveWriter.
     */
    double[][] values;
    /**
     * volatile because a CurveReader or CurveWriter thread clears it while another thread polls
     * isBusy.
     */
    volatile boolean busy=false;
    /**
     * Set by CurveReader: true after an IOException, false after a completed read.
     */
    boolean errorState=false;
    /**
     * Chooses between scientific and plain number patterns when CurveWriter sends points to the
     * instrument.
     */
    boolean scientificNotation=false;

    /**
     * Both arrays hold 200 points; loading a curve with more points than that throws
     * ArrayIndexOutOfBoundsException.
     */
    public Curve(boolean scientificNotation){
        super();
	    rawValues = new String[2][200];
        values = new double[2][200];
        this.scientificNotation=scientificNotation;
        
    }
    
    /**
     * Plain-number form is the default.
     */
    public Curve(){
        this(false);
    }
    
    public void setScientificNotation(boolean scientificNotation){
        this.scientificNotation=scientificNotation;
    }

    //Getters and Setters
    public String getName(){
        return name;
    }
    
    public String getSerialNumber(){
        return serialNumber;
    }
    
    public String getSetPointLimit(){
        
        
        return setPointLimit;
        
    }
    
    public int getPointCount(){
        return pointCount;
    }
    
    /**
     * Returns the unparsed string for zero-based breakpoint i; null if that slot was never filled.
     */
    public String getRawFirst(int i){
        return rawValues[0][i];
    }
    
    /**
     * Returns the live 200-slot array rather than a copy, so only the first pointCount entries are
     * meaningful and writes to it change the curve.
     */
    public double[] getFirstColumn(){
        return values[0];
    }
    
    public String getRawSecond(int i){
        return rawValues[1][i];
    }
    
    public double[] getSecondColumn(){
        return values[1];
    }
    
    /**
     * Maps the format code: "1" to mV, "2" to V, "3" to Ohms, and any other code to Log Ohms; a
     * null dataFormat throws NullPointerException.
     */
    public String getDataFormatName(){
        
        if(dataFormat.equals("1"))
            return "milli-Volts";
        else if(dataFormat.equals("2"))
            return "Volts";
        else if(dataFormat.equals("3"))
            return "Ohms";
        else return "Log Ohms";
    }
    
    /**
     * Only "1" counts as negative; every other code, such as "2", reads as positive.
     */
    public String getCoefficientSign(){
        if(tempCoefficientSign.equals("1"))
            return "Negative";
        
        else return "Positive";
        
    }

    public boolean isBusy(){
        return busy;
    }
    public boolean isInErrorState(){
        return errorState;
    }

    
    
    /**
     * Only the header is checked; pointCount and the points play no part.
     */
    public boolean isEmpty(){
        
        if(name==null || dataFormat==null || setPointLimit==null || serialNumber==null || tempCoefficientSign==null){
            return true;
        }
        
        return false;
    }

    /**
     * Reads either the first sheet of an .xls workbook or a .340 text file, then parses the raw
     * strings into values. Every exception reaches callers unchanged.
     */
    public void loadFile(String file) throws IOException{
        String line="";
        String[] brokenLine;
        // Counts text lines from 1 and picks which field each line fills.
        int lineNumber=0;
	    BufferedReader in=null;

        try {

			//if .xls file-special case
			if(file.toLowerCase().endsWith(".xls")){

				//bring in the excel file as a stream and get it through POI
				POIFSFileSystem fs=new POIFSFileSystem(new FileInputStream(file));
				HSSFWorkbook wb=new HSSFWorkbook(fs);
				HSSFSheet sheet=wb.getSheetAt(0);

				//initialize variables
				int rowIndex=0;

				//map and interpret whole file
				int firstData=8;
				HSSFRow row;

				//import metadata
				for(rowIndex=0; rowIndex<6; rowIndex++){
					// Header values sit in column B (index 1) of rows 0 to 5; a missing row or
					// cell gives null and throws NullPointerException.
					row=sheet.getRow(rowIndex);
					
					switch(rowIndex){
						case 0:
							name=cellToString(row.getCell(1));
							break;
						case 1:
							serialNumber=cellToString(row.getCell(1));
							break;
						case 2:
							// Data format and coefficient sign must be numeric cells; any other
							// cell type leaves the field as an empty string.
							dataFormat=cellToInt(row.getCell(1));
							break;
						case 3:
							// A text limit is trimmed of surrounding spaces; a numeric cell gives
							// a form such as "325.0".
							setPointLimit=cellToString(row.getCell(1)).trim();
							break;
						case 4:
							tempCoefficientSign=cellToInt(row.getCell(1));
							break;
						case 5:
							// The count is truncated to an int, so the cell must be numeric; POI
							// throws for a text cell.
							pointCount=(int)row.getCell(1).getNumericCellValue();
							break;
					}

					
				}//endofCurveInfo

				// Rows 6 and 7 are skipped; for pointCount 3, rows 8, 9 and 10 fill slots 0, 1 and
				// 2.
				int i=0;
				//import data points
				for(rowIndex=firstData; rowIndex<(pointCount+firstData); rowIndex++){
					row=sheet.getRow(rowIndex);
					HSSFCell cell;

					//get raw units
					cell=row.getCell(1);
					// Column B holds sensor units and column C temperature; column A is not read.
					rawValues[0][i]=cellToString(cell);

					//get K units
					cell=row.getCell(2);
					rawValues[1][i]=cellToString(cell);
					i++;
				}//endofPointData
				


            } else {
            
                in=new BufferedReader(new FileReader(file));


                //load each line into a its curve objects
                while((line=in.readLine())!=null){
                    lineNumber++;

                    switch(lineNumber) {
                        case 1: //Sensor name
                            // Keeps everything after the first colon, so "Sensor Model:   ABC"
                            // gives "ABC"; a line with no colon keeps the whole line because
                            // indexOf returns -1 and the substring starts at 0.
                            name=line.substring(line.indexOf(":")+1).trim();
                            break;
                        case 2: //Serial Number
                            serialNumber=line.substring(line.indexOf(":")+1).trim();
                            break;
                        case 3: //Data Format
                            // The text after the colon starts with spaces, so the whitespace split
                            // yields an empty first token and index 1 is the first word: "Data
                            // Format:    2      (Volts vs. Kelvin)" gives "2". A value written
                            // right after the colon with no space would shift this to the second
                            // word.
                            brokenLine=line.substring(line.indexOf(":")+1).split("\\s+");
                            dataFormat=brokenLine[1];
                            break;
                        case 4: //SetPoint Limit
                            brokenLine=line.substring(line.indexOf(":")+1).split("\\s+");
                            setPointLimit=brokenLine[1];
                            break;
                        case 5: //Temperature Coefficient
                            brokenLine=line.substring(line.indexOf(":")+1).split("\\s+");
                            tempCoefficientSign=brokenLine[1];
                            break;
                        case 6: //Point Count
                            // The count must be a plain integer; anything else throws
                            // NumberFormatException out of loadFile.
                            pointCount=Integer.parseInt(line.substring(line.indexOf(":")+1).trim());
                             break;
                        case 7:
                            break;
                        case 8: //Curve Points label so get ready for them
                            break;
                        case 9: break;
                        default:
                            // The tenth text line fills slot 0. The trimmed line splits into
                            // number, units and temperature, so "1  1.23400E-01     300.000" gives
                            // "1.23400E-01" and "300.000"; a blank or one-column line here throws
                            // ArrayIndexOutOfBoundsException.
                            rawValues[0][lineNumber-10]=line.trim().split("\\s+")[1];
                            rawValues[1][lineNumber-10]=line.trim().split("\\s+")[2];
                            break;

                    } //end of switch

                }//END OF WHILE of FILE
            
            }

            
           

            // Parsing runs only after all raw strings are in, and it covers just the first
            // pointCount slots, so a count larger than the number of data lines can reach null
            // slots and throw.
            convertPoints();

	} finally {
            // in stays null on the .xls path, so only the text reader is closed here.
            if(in!=null){
                in.close();
            }
        }
   }//END OF LOADFILE

	//allow a user to enter in excel format
	public void downloadTemplate(String inputIP, String outputFileName) throws IOException{
		HSSFRow row=null;
        HSSFCell cell=null;

            // The check is case-insensitive, so a name ending in ".XLS" gets no extra suffix.
            if(!outputFileName.toLowerCase().endsWith(".xls")){
                    outputFileName=outputFileName+".xls";
            }

//bring in the excel file as a web stream and get it through POI
            URL templateFile=new URL("http://"+inputIP+"/FS/FLASH0/template.xls");
            // A network failure surfaces as an IOException from openStream before any workbook is
            // built.
            POIFSFileSystem fs=new POIFSFileSystem(templateFile.openStream());

//setup workbooks and sheets
            HSSFWorkbook wb=new HSSFWorkbook(fs);
            HSSFSheet sheet=wb.getSheetAt(0);

//initialize variables
            int rowIndex=0;

//map and interpret whole file
            int firstData=8;

//create/update data into template
            for(rowIndex=0; rowIndex<6; rowIndex++){
                    // Header cells mirror loadFile's layout in column B of rows 0 to 5; these rows
                    // and cells must already exist in the template, as they are not created here.
                    row=sheet.getRow(rowIndex);
                    switch(rowIndex){
                            case 0:
                                    cell=row.getCell(1);
                                    cell.setCellValue(this.name);
                                    break;
                            case 1:
                                    cell=row.getCell(1);
                                    cell.setCellValue(this.serialNumber);
                                    break;
                            case 2:
                                    cell=row.getCell(1);
                                    // dataFormat must hold an integer string, and setPointLimit
                                    // and tempCoefficientSign must hold number strings, or parsing
                                    // throws NumberFormatException.
                                    cell.setCellValue(Integer.parseInt(this.dataFormat));
                                    break;
                            case 3:
                                    cell=row.getCell(1);
                                    cell.setCellValue(Double.parseDouble(this.setPointLimit));
                                    break;
                            case 4:
                                    cell=row.getCell(1);
                                    cell.setCellValue(Double.parseDouble(this.tempCoefficientSign));
                                    break;
                            case 5:
                                    cell=row.getCell(1);
                                     cell.setCellValue(this.pointCount);
                                    break;
                    }

            }//endofCurveInfo


//write data points
            int i=0;
            for(rowIndex=firstData; rowIndex<(pointCount+firstData); rowIndex++){
                row=sheet.getRow(rowIndex);
                // Data rows past the template's end are created with all three cells so the
                // getCell calls below find them; an existing row is used as it is.
                if(row==null){
                        row=sheet.createRow(rowIndex);
                        row.createCell(0);
                        row.createCell(1);
                        row.createCell(2);
                }

                cell=row.getCell(0);
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                // Column A gets a 1-based point number: row 8 is point 1.
                cell.setCellValue(rowIndex-firstData+1);

                cell=row.getCell(1);
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                // Parsed values are written rather than raw strings, so the sheet holds numbers.
                cell.setCellValue(values[0][i]);

                cell=row.getCell(2);
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                cell.setCellValue(values[1][i]);
                i++;
            }//endofPointData

            // The file is opened only once the workbook is filled, so a failure above leaves it
            // as it was.
            try(FileOutputStream out=new FileOutputStream(outputFileName)){
                wb.write(out);
            }
   }//END OF DOWNLOADTEMPLATE


   
    public void saveAs340(String fileName) throws IOException{
        // Only a lowercase ".340" counts as present.
        if(!fileName.endsWith(".340")){
            fileName=fileName+".340";
        }

        String fileContent="Sensor Model:   ";
        fileContent+=name+"\r\n";
        fileContent+="Serial Number:  "+serialNumber+"\r\n";
        // getDataFormatName and getCoefficientSign throw if their fields are null, so a header
        // must be loaded before saving.
        fileContent+="Data Format:    "+dataFormat+"      ("+getDataFormatName()+" vs. Kelvin)\r\n";
        fileContent+="SetPoint Limit: "+setPointLimit+"      (Kelvin)\r\n";
        fileContent+="Temperature coefficient:  "+tempCoefficientSign+" ("+getCoefficientSign()+")\r\n";
        // The blank lines after the point count and after the column heading keep the layout
        // loadFile expects, with breakpoints starting on the tenth line.
        fileContent+="Number of Breakpoints:   "+Integer.toString(pointCount)+"\r\n\r\n";
        fileContent+="No.   Units  Temperature (K)\r\n\r\n";
        //single Decimal
        Locale locale = new Locale("en", "US");
        // The fixed en-US locale makes the decimal separator a dot whatever the machine's default
        // locale is.
        DecimalFormat singleE=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat oneDigitBeforeDec=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat twoDigitBeforeDec=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat threeDigitBeforeDec=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat fourDigitBeforeDec=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat fiveDigitBeforeDec=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat sixDigitBeforeDec=(DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormat overMillion=(DecimalFormat)NumberFormat.getInstance(locale);
        // The units format is picked by magnitude. Below 1 it is scientific, so 0.0123 prints
        // "1.23000E-02". From 1 up to a million the integer digits grow while the total stays six
        // digits, so 12.5 prints "12.5000". From a million up it is scientific again.
        singleE.applyPattern("0.00000E00");
        oneDigitBeforeDec.applyPattern("0.00000");
        twoDigitBeforeDec.applyPattern("00.0000");
        threeDigitBeforeDec.applyPattern("000.000");
        fourDigitBeforeDec.applyPattern("0000.00");
        fiveDigitBeforeDec.applyPattern("00000.0");
        sixDigitBeforeDec.applyPattern("000000");
        overMillion.applyPattern("0.00000E00");
		DecimalFormat lessThanTen=(DecimalFormat)NumberFormat.getInstance(locale);
		DecimalFormat lessThanOneHundred=(DecimalFormat)NumberFormat.getInstance(locale);
		DecimalFormat MoreThanOneHundred=(DecimalFormat)NumberFormat.getInstance(locale);
		// Quoted literal spaces pad the temperature to a fixed width: 4.2 prints "  4.200", 77.35
		// prints " 77.350" and 300 prints "300.000".
		lessThanTen.applyPattern("'  '0.000");
		lessThanOneHundred.applyPattern("' '00.000");
		MoreThanOneHundred.applyPattern("000.000");

                  
        for(int i=1; i<=pointCount; i++){
            String temporary="";
            // Right-aligns the point number to three characters: 7 gets two spaces, 42 one and 150
            // none.
            if(i<100){
                fileContent+=" ";

            }if(i<10){
                fileContent+=" ";
            }

            // Scientific forms get three trailing spaces and fixed forms seven, so both fill 14
            // characters, e.g. "1.23000E-02" plus three and "1.23000" plus seven.
            if(Math.abs(values[0][i-1])<1.0){
                temporary=singleE.format(values[0][i-1])+"   ";
            }
            else if(Math.abs(values[0][i-1])<10.0){
                temporary=oneDigitBeforeDec.format(values[0][i-1])+"       ";

            }
            else if(Math.abs(values[0][i-1])<100.0){
                temporary=twoDigitBeforeDec.format(values[0][i-1])+"       ";
            }
            else if(Math.abs(values[0][i-1])<1000.0){
                temporary=threeDigitBeforeDec.format(values[0][i-1])+"       ";
            }
            else if(Math.abs(values[0][i-1])<10000.0){
                temporary=fourDigitBeforeDec.format(values[0][i-1])+"       ";
            }
            else if(Math.abs(values[0][i-1])<100000.0){
                temporary=fiveDigitBeforeDec.format(values[0][i-1])+"       ";
            }
            else if(Math.abs(values[0][i-1])<1000000.0){
                temporary=sixDigitBeforeDec.format(values[0][i-1])+"       ";
            }
            else {
                temporary=overMillion.format(values[0][i-1])+"   ";
            }
			
            fileContent=fileContent+Integer.toString(i)+"  "+temporary;

            if(Math.abs(values[1][i-1])<10.0){
                fileContent+=lessThanTen.format(values[1][i-1])+"\r\n";
            }
            else if(Math.abs(values[1][i-1])<100.0){
               fileContent+=lessThanOneHundred.format(values[1][i-1])+"\r\n";
            }
            else if(Math.abs(values[1][i-1])<1000.0){
                fileContent+=MoreThanOneHundred.format(values[1][i-1])+"\r\n";
            }
            else {
               fileContent+=MoreThanOneHundred.format(values[1][i-1])+"\r\n";
            }
        }

        // The whole text is built in memory before the file is opened, so an exception while
        // formatting creates no file.
        BufferedWriter out=new BufferedWriter(new FileWriter(fileName));
        out.write(fileContent);
        out.close();
    }//END OF SAVEAS340 


    /**
     * The recommended method to use in conjunction with an instrument connection.
     * This method will set the curve to read from the indicated index on the instrument
     * upon completion of reading the curve, the curve will have the attribute error=false
     * @param index, the index on the instrument to read the curve from
     * @param instrument, the blocking instrument connection
     */
    public void readFromInstrument(int index, InstrumentConnection instrument){
        // busy is set before the thread starts, so a poll right after this call already sees it;
        // CurveReader clears it when it finishes, fails or is cancelled.
        busy=true;
        Runnable curveReader=new CurveReader(this, instrument, index);
        new Thread(curveReader).start();
    }//END OF READFROMINSTRUMENT
    
    /**
     * Similar in functionality to the read method above, but works in an opposite fashion.
     * @param index
     * @param instrument
     */
    public void writeToInstrument(int index, InstrumentConnection instrument){
        // CurveWriter clears busy when it finishes, fails or is cancelled; errorState is not
        // touched by a write.
        busy=true;
        Runnable curveWriter=new CurveWriter(this, index, instrument);
        new Thread(curveWriter).start();
    }//ENDOF WRITETOINSTUMENT


	//resource funcs
	private String cellToString(HSSFCell cell){
		// Formula, blank and other cells give an empty string.
		if(cell.getCellType()==Cell.CELL_TYPE_STRING){
			return cell.getStringCellValue();
		} else if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC){
			// Numeric cells come back in Double.toString form, so 300 becomes "300.0", which
			// Double.valueOf still parses.
			return Double.toString(cell.getNumericCellValue());
		} else return "";
	}
	/**
	 * Returns the numeric value truncated toward zero as a string, so 2.0 becomes "2"; non-numeric
	 * cells give an empty string.
	 */
	private String cellToInt(HSSFCell cell){
		if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC){
			return Integer.toString( (int)cell.getNumericCellValue() );
		} else return "";
	}

	
	//data interpretation
	final void convertPoints(){
		// A null string throws NullPointerException and a non-numeric one NumberFormatException,
		// leaving earlier slots already updated.
		for(int count=0; count<pointCount; count++){
			values[0][count]=Double.valueOf(rawValues[0][count]);
			values[1][count]=Double.valueOf(rawValues[1][count]);
		}
	}


    
}//END OF CLASS
