/*
 * Adds nothing of its own; both constructors pass straight to ProgramDesc.
 */
package dalnovan.data;

import devplugin.Program;

public class MatchProgramDesc extends ProgramDesc {
    public MatchProgramDesc() {
        super();
    }
    public MatchProgramDesc(Program program) {
        super(program);
    }
}
