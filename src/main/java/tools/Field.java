/*
 * Holds one column's name, lower-cased type name and size for DBCompare. equals and hashCode both
 * use the same "name:type:size" string, so they stay consistent.
 */
package tools;

class Field {
	
	public String name = null;
	public String type = null;
	public int size = 0;
	
	@Override
	public int hashCode() {
		return (name +":" + type +":"+ size).hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if((o instanceof Field) && o != null) {
			Field of = (Field) o;
			return (name +":"+ type +":"+ size).equals(of.name +":"+ of.type +":"+ of.size);
		}
		return false;
	}
}
