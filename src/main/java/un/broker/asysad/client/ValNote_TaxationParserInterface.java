/*
 * Supplies a taxation rule parser with variable values read from and written to a valuation-note
 * document. Each variable ID is resolved to a DataField through ExpValNoteDOMMapper when typ is 0
 * and ImpValNoteDOMMapper otherwise, at the current item's rank or rank 0 without an item. String
 * writes go straight into the document, while numeric writes go to a local table that numeric
 * reads check first. Before any write, the parser's token list is searched to reject non-variables
 * and read-only variables.
 */
package un.broker.asysad.client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

import un.asytax.taxation.TaxationParserInterface;
import un.kernel.util.RuleSyntaxClasses;

public class ValNote_TaxationParserInterface extends TaxationParserInterface {

  /**
   * Holds numeric values set by setVarDValue, keyed by Integer variable ID; getVarDValue returns
   * an entry here in preference to the document field.
   */
  private Hashtable symtab = new Hashtable();

  private KDocument doc;
  private DataSet itm;
  private int ruleRnk;
  /**
   * Selects the mapper: 0 for ExpValNoteDOMMapper, any other value for ImpValNoteDOMMapper.
   */
  private int typ;
  
  public ValNote_TaxationParserInterface(ArrayList tokenList, 
                                                                        KDocument doc, 
  	   	                                                            DataSet itm, 
  	   	                                                            int ruleRnk, 
  	   	                                                            int typ) {
  	super(tokenList, doc, itm, ruleRnk, null, "");
  	this.doc = doc;
  	this.itm = itm;
  	this.ruleRnk = ruleRnk;
  	this.typ = typ;
  }
	
	public String getVarSValue(int varID) {
	
		DataField data = null;
		
    // Without an item the field is looked up at rank 0; with one, at the int held in the item's
    // RNK field.
    if (this.itm == null) { 
    	if (this.typ == 0) 
  	    data = ExpValNoteDOMMapper.getDataField(varID, doc, 0);
      else
      	data = ImpValNoteDOMMapper.getDataField(varID, doc, 0);
    }  
    else {
    	if (this.typ == 0) 
    	data = ExpValNoteDOMMapper.getDataField(varID, doc, itm.de("RNK").getInt());
        else
        data = ImpValNoteDOMMapper.getDataField(varID, doc, itm.de("RNK").getInt());
    }
    
		// Leading and trailing whitespace is removed before the value reaches the parser.
		return data.getString("").trim();
	}
	
	public int setVarSValue(int varID, String value) {
      
      String varKey = String.valueOf(varID);
      ArrayList tokenListFather = super.getTokenList();
            
	  // The binary search assumes the token list is sorted by the same sortByCode ordering; the
	  // checks run only when a token with this code is found, so an ID absent from the list goes
	  // straight on to the write.
	  int idx = Collections.binarySearch(tokenListFather, varKey, new RuleSyntaxClasses.sortByCode());
	  if (idx >= 0) {
	      Object token = tokenListFather.get(idx);
	      if (!(token instanceof RuleSyntaxClasses.RuleVariable)) {
	          return 2; // Error: variable does not exists
	      }
	      else if (((RuleSyntaxClasses.RuleVariable)token).getMode().equals("0")) {
	          return 1; // Error: variable is read only
	      }
	  } 
	  DataField data = null;
	
	  if (itm == null) { 
      	if (this.typ == 0) 
  	  	  data = ExpValNoteDOMMapper.getDataField(varID, doc, 0);
      	else
      	  data = ImpValNoteDOMMapper.getDataField(varID, doc, 0);
      }         	
      else {
      	if (this.typ == 0) 
        	data = ExpValNoteDOMMapper.getDataField(varID, doc, itm.de("RNK").getInt());
        else
            data = ImpValNoteDOMMapper.getDataField(varID, doc, itm.de("RNK").getInt());
      }
	  // The value is passed to the field as text, and 0 is returned for success.
	  data.tryToSetContent(value);
		
	  return 0;
       
	}
	
  public  Double getVarDValue(int varID)  {
  	SimpleDateFormat toDateVisualizeFormat = new SimpleDateFormat("yyyyMMdd");

  	double result = 0.0;
  	DataField data = null;

  	// A value stored by setVarDValue for this ID short-circuits the document lookup.
  	Object stored = symtab.get(new Integer(varID));
  	if (stored != null) {
  	    return (Double) stored;
  	}

  	if (itm == null) { 
  	    if (this.typ == 0) 
  	  	  data = ExpValNoteDOMMapper.getDataField(varID, doc, 0);
  	    else
  	      data = ImpValNoteDOMMapper.getDataField(varID, doc, 0);
    }         	
    else {
        if (this.typ == 0) 
  	      data = ExpValNoteDOMMapper.getDataField(varID, doc, itm.de("RNK").getInt());
        else
          data = ImpValNoteDOMMapper.getDataField(varID, doc, itm.de("RNK").getInt());
    }

    if (data == null) {
        switch (varID) {
               
            }
        }

    // The document field is read as a double and boxed for the parser.
    return new Double(data.getDouble());
  }

  public  int setVarDValue( int varID ,  Double value )  {

    String varKey = String.valueOf(varID);
    ArrayList tokenListFather = super.getTokenList();
            
    int idx = Collections.binarySearch(tokenListFather, varKey, new RuleSyntaxClasses.sortByCode());
    if (idx >= 0) {
        Object token = tokenListFather.get(idx);
        if (!(token instanceof RuleSyntaxClasses.RuleVariable)) {
            return 2; // Errore: la variabile non esiste
        }
        else if (((RuleSyntaxClasses.RuleVariable)token).getMode().equals("0")) {
            return 1; // Errore: la variabile è in sola lettura
        }
    } 
    		    		
    // Numeric writes stay in symtab rather than the document; an existing entry for the same ID is
    // replaced.
    symtab.put(new Integer(varID), value);
    
    return 0;
  }
}
