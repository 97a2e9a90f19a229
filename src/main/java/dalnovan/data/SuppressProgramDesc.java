package dalnovan.data;

import devplugin.Program;

/**
  * A Program description for a single hidden program.
  */

public class SuppressProgramDesc extends ProgramDesc {

    /** Creates a new description for an invalid program */
    public SuppressProgramDesc(){};

    /**    Creates a ProgramDesc for p
     */

    public SuppressProgramDesc(Program p){
        // Adds no behaviour of its own. Only its type sets it apart from ProgramDesc.
        super(p);
    }

}
