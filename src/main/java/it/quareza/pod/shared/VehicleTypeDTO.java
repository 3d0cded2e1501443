/*
 * Holds a vehicle type's name, id and three optional temperature values, built either empty or
 * from one already-split CSV row. The CSV constructor fills name and the temperatures; id is left
 * null and can only be set afterwards with setId.
 */
package it.quareza.pod.shared;

public class VehicleTypeDTO {
	
	private Integer id;
	private String name;
	private Float tempHighest;
	private Float tempLowest;
	private Float tempArea;
	
	public VehicleTypeDTO() {};
	
	/**
	 * Column 0 is required and becomes name: a null or empty value throws
	 * IllegalArgumentException, and a null or zero-length array fails on the index before that
	 * check. Columns 1 to 3 map to tempHighest, tempLowest and tempArea. Each one is optional, has
	 * every comma turned into a dot before parsing, and is left null on any failure. For example,
	 * "4,5" gives 4.5, but "1,000,5" becomes "1.000.5", fails to parse and stays null.
	 */
	public VehicleTypeDTO(String[] csvLine) {
		if (csvLine[0] == null || csvLine[0].isEmpty()) {
			throw new IllegalArgumentException("Cannot import VehicleType: missing id");
		} 
		this.name = csvLine[0];
		
        try{
        	String temp = null;
			if (csvLine.length > 1 && csvLine[1] != null && !csvLine[1].isEmpty()) {
				temp = csvLine[1];
			}
            if (temp != null) {
                tempHighest = Float.parseFloat(temp.replace(',', '.'));
            }
        } catch (Exception ignore) {}
       try{
        	String temp = null;
			if (csvLine.length > 2 && csvLine[2] != null && !csvLine[2].isEmpty()) {
				temp = csvLine[2];
			}
            if (temp != null) {
                tempLowest = Float.parseFloat(temp.replace(',', '.'));
            }
        } catch (Exception ignore) {}
        try{
        	String temp = null;
			if (csvLine.length > 3 && csvLine[3] != null && !csvLine[3].isEmpty()) {
				temp = csvLine[3];
			}
            if (temp != null) {
                tempArea = Float.parseFloat(temp.replace(',', '.'));
            }
        } catch (Exception ignore) {}
    }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String company) {
		this.name = company;
	}

	public Float getTempHighest() {
		return tempHighest;
	}

	public void setTempHighest(Float tempLevel) {
		this.tempHighest = tempLevel;
	}

	public Float getTempLowest() {
		return tempLowest;
	}

	public void setTempLowest(Float tempLowest) {
		this.tempLowest = tempLowest;
	}

	public Float getTempArea() {
		return tempArea;
	}

	public void setTempArea(Float tempArea) {
		this.tempArea = tempArea;
	}

}
