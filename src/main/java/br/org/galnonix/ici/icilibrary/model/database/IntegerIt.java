/*
 * Mutable int counter: add returns the current value and then increments it, so starting from 0 it
 * returns 0 and leaves 1.
 */
package br.org.galnonix.ici.icilibrary.model.database;

public class IntegerIt {
  
  public int value;
  
  public IntegerIt() {
    this(0);
  }
  
  public int add(){
    return value++;
  }
  
  public IntegerIt(int value) {
    super();
    this.value = value;
  }

}
