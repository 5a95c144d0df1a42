/*
 * Builds a structural record of each method in classes that a shared map already knows, keyed by
 * qualified class name, and attaches it to that class's Entity. process fills in the signature
 * data: name, return type, modifiers, annotations, parameters, comments, line and visibility.
 * addExecutionToMethod then turns the body into a list of blocks. treatStatement handles one
 * statement at a time and addBlockBody recurses into nested bodies, so control structures become
 * nested blocks. Runs of consecutive simple statements are merged into one FreeBlock by passing
 * the previous block into the next call.
 */
package spoon.processors.my_processors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import spoon.processing.AbstractProcessor;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtTypeReference;
import spoon.support.reflect.code.CtBlockImpl;
import spoon.support.reflect.declaration.CtParameterImpl;

import talbetec.TalbeTecUtils;
import talbetec.structure.Annotation;
import talbetec.structure.Entity;
import talbetec.structure.Method;
import talbetec.structure.Parameter;
import talbetec.structure.Type;
import talbetec.structure.execution.Block;
import talbetec.structure.execution.BreakExpression;
import talbetec.structure.execution.CaseBlock;
import talbetec.structure.execution.CatchBlock;
import talbetec.structure.execution.Execution;
import talbetec.structure.execution.Expression;
import talbetec.structure.execution.FreeBlock;
import talbetec.structure.execution.IfBlock;
import talbetec.structure.execution.Invocation;
import talbetec.structure.execution.LocalVariable;
import talbetec.structure.execution.LoopBlock;
import talbetec.structure.execution.Return;
import talbetec.structure.execution.SwitchBlock;
import talbetec.structure.execution.TryBlock;

public class MethodProcessor extends AbstractProcessor<CtMethod> {

    /**
     * Entities keyed by qualified class name, supplied by the caller; process reads it and mutates
     * the matching Entity through addMethod, and methods of classes absent from it are ignored.
     */
    private HashMap<String, Entity> map;
    /**
     * The record being built by the current process call; setParameters writes into it, so it must
     * be assigned before setParameters runs.
     */
    private Method method;

    public MethodProcessor(HashMap<String, Entity> map) {
        this.map = map;
    }

    /**
     * Walks only the top-level statements, feeding each returned block into the next call so
     * simple statements join the open FreeBlock; the contains check stops that shared FreeBlock
     * from being added again. Example: int x = f(); g(x); if (c) {...} h(); gives [FreeBlock(x,
     * g), IfBlock, FreeBlock(h)], because h follows a non-free block. A null result (an assignment
     * or an unhandled kind) breaks the run, so the next simple statement opens a new FreeBlock. An
     * exception from any nested level is logged here and drops that whole top-level statement,
     * while b keeps its earlier value.
     */
    public static void addExecutionToMethod(Method method, CtBlock body) {
        if (body != null) {
            List<CtStatement> elements = body.getStatements();

            Block b = null;
            List<Block> blocks = new ArrayList<>();
            for (CtStatement e : elements) {
                try {
                    b = treatStatement(e, b);
                    if (!blocks.contains(b) && b != null) {
                        blocks.add(b);
                    }
                } catch (Exception ex) {
                    Logger.getRootLogger().warn("MethodProcessor - addExecutionToMethod Exception", ex);
                }
            }
            // Replaces the method's block list; it is left untouched when the body is null.
            method.setBlocks(blocks);
        }
    }

    /**
     * Maps one statement to a block. Invocations, local variables, returns and breaks are appended
     * to previousBlock when it is a FreeBlock, or else to a new one. If, loops, try and switch
     * produce a fresh structured block with recursively built children. Assignments and any other
     * statement kind return null.
     */
    private static Block treatStatement(CtStatement statement, Block previousBlock) {
        Block block = null;
        if (statement instanceof CtInvocation) {
            CtInvocation ctInv = (CtInvocation) statement;
            Invocation invocation = new Invocation(ctInv.getPosition().getLine());
            addAnnotationsAndComments(invocation, ctInv);

            invocation.setCode(statement.toString());
            invocation.setInvocationName(ctInv.getExecutable().getSimpleName());
            // Each argument is stored as "text:type", with the type taken from the executable's
            // declared parameter at the same index. When there are more arguments than declared
            // parameters, the extra ones get an empty type; for example, the third argument z of a
            // call whose reference lists two parameter types is stored as "z:".
            for (int i = 0; i < ctInv.getArguments().size(); i++) {
                CtExpression argument = (CtExpression) ctInv.getArguments().get(i);
                String parameterType = "";
                if (ctInv.getExecutable().getParameters().size() >= i + 1) {
                    parameterType = ((CtTypeReference) ctInv.getExecutable().getParameters().get(i)).getSimpleName();
                }
                invocation.getParameters().add(argument.toString() + ":" + parameterType);
            }
            String objectName = "";
            if (ctInv.getTarget() != null) {
                objectName = ctInv.getTarget().toString();
            } else {
                // without a target the whole invocation text is used as object name
                objectName = ctInv.toString();
            }
            invocation.setObjectName(objectName);
            // An empty string is stored when the declaring type is unknown.
            invocation.setCalledClassName(ctInv.getExecutable().getDeclaringType() != null ? ctInv.getExecutable().getDeclaringType().toString() : "");
            invocation.setVariableName("");
            // Both returned-type fields stay unset when the executable has no type.
            if (ctInv.getExecutable().getType() != null) {
                invocation.setReturnedTypeFQN(ctInv.getExecutable().getType().toString());
                invocation.setReturnedTypeName(ctInv.getExecutable().getType().getSimpleName());
            }
            block = addToFreeBlock(previousBlock, invocation, ctInv.getPosition().getLine());
        } else if (statement instanceof CtLocalVariable) {
            CtLocalVariable ctLocVar = (CtLocalVariable) statement;
            LocalVariable lv = new LocalVariable(statement.getPosition().getLine());
            lv.setCode(statement.toString());
            lv.setClassName(ctLocVar.getType().getSimpleName());
            lv.setClassQName(ctLocVar.getType().toString());
            lv.setVariableName(ctLocVar.getSimpleName());

            String assignment = "";
            if (ctLocVar.getAssignment() != null) {
                assignment = ctLocVar.getAssignment().toString();
                if (ctLocVar.getAssignment() instanceof CtInvocation) {
                    // Only an invocation initializer is analysed further, with a null previous
                    // block, so it lands in its own new FreeBlock stored on the variable rather
                    // than in the surrounding run; any other initializer is kept only as text.
                    lv.getAssignmentExpressions().add(treatStatement((CtStatement) ctLocVar.getAssignment(), null));
                }
            }
            lv.setAssignment(assignment);
            block = addToFreeBlock(previousBlock, lv, ctLocVar.getPosition().getLine());
        } else if (statement instanceof CtReturn) {
            CtReturn ctRet = (CtReturn) statement;
            Return ret = new Return(statement.getPosition().getLine());
            // A bare return leaves the returned expression and types unset.
            if (ctRet.getReturnedExpression() != null) {
                ret.setReturnedExpression(ctRet.getReturnedExpression().toString());
                if (ctRet.getReturnedExpression().getType() != null) {
                    ret.setReturnedTypeFQN(ctRet.getReturnedExpression().getType().toString());
                    ret.setReturnedTypeName(ctRet.getReturnedExpression().getType().getSimpleName());
                }
            }
            block = addToFreeBlock(previousBlock, ret, ctRet.getPosition().getLine());
        } else if (statement instanceof CtAssignment) {
            // assignments are not recorded
        } else if (statement instanceof CtBreak) {
            CtBreak ctBre = (CtBreak) statement;
            BreakExpression breakExpression = new BreakExpression(ctBre.getPosition().getLine());
            block = addToFreeBlock(previousBlock, breakExpression, ctBre.getPosition().getLine());
        } else if (statement instanceof CtIf) {
            CtIf ctIf = (CtIf) statement;
            try {
                // A missing condition is recorded as an empty string.
                block = new IfBlock(ctIf.getPosition().getLine(), ctIf.getCondition() != null ? ctIf.getCondition().toString() : "");
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            IfBlock ifB = (IfBlock) block;
            // Both branches go through addBlockBody, which expands only CtBlockImpl bodies, so a
            // missing else adds nothing.
            addBlockBody(ifB.getIfBlocks(), (CtStatement) ctIf.getThenStatement());
            addBlockBody(ifB.getElseBlocks(), (CtStatement) ctIf.getElseStatement());
        } else if (statement instanceof CtWhile) {
            CtWhile ctWhi = (CtWhile) statement;
            block = new LoopBlock(ctWhi.getPosition().getLine(), ctWhi.getLoopingExpression().toString(), "while");

            LoopBlock loopBlock = (LoopBlock) block;
            addBlockBody(loopBlock.getBlocks(), ctWhi.getBody());
        } else if (statement instanceof CtDo) {
            CtDo ctDo = (CtDo) statement;
            block = new LoopBlock(ctDo.getPosition().getLine(), ctDo.getLoopingExpression().toString(), "do");

            LoopBlock loopBlock = (LoopBlock) block;
            addBlockBody(loopBlock.getBlocks(), ctDo.getBody());
        } else if (statement instanceof CtFor) {
            CtFor ctFor = (CtFor) statement;
            // A for without a condition gets an empty expression string; the init and update parts
            // are not recorded.
            block = new LoopBlock(ctFor.getPosition().getLine(), ctFor.getExpression() != null ? ctFor.getExpression().toString() : "", "for");

            LoopBlock loopBlock = (LoopBlock) block;
            addBlockBody(loopBlock.getBlocks(), ctFor.getBody());
        } else if (statement instanceof CtForEach) {
            CtForEach ctFor = (CtForEach) statement;
            block = new LoopBlock(ctFor.getPosition().getLine(), ctFor.getExpression().toString(), "foreach");

            LoopBlock loopBlock = (LoopBlock) block;
            addBlockBody(loopBlock.getBlocks(), ctFor.getBody());
        } else if (statement instanceof CtTry) {
            CtTry ctTry = (CtTry) statement;
            block = new TryBlock(ctTry.getPosition().getLine());

            TryBlock tryB = (TryBlock) block;
            addBlockBody(tryB.getTryBlocks(), ctTry.getBody());

            // Each catch yields a CatchBlock whose exception list holds a single entry, the
            // parameter's source text, along with its body blocks and its own annotations and
            // comments.
            for (CtCatch ctCatch : ctTry.getCatchers()) {
                List<String> exceptions = new ArrayList<>();
                exceptions.add(ctCatch.getParameter().toString());
                CatchBlock cb = new CatchBlock(ctCatch.getPosition().getLine(), exceptions);
                cb.setCode(ctCatch.getBody().toString());
                addBlockBody(cb.getBlocks(), ctCatch.getBody());
                addAnnotationsAndComments(cb, ctCatch);
                tryB.getCatchesBlocks().add(cb);
            }
            // A try without finally has a null finalizer, which addBlockBody skips.
            addBlockBody(tryB.getFinallyBlocks(), ctTry.getFinalizer());
        } else if (statement instanceof CtSwitch) {
            CtSwitch ctSwi = (CtSwitch) statement;
            CtExpression selector = ctSwi.getSelector();

            block = new SwitchBlock(ctSwi.getPosition().getLine(), selector.toString());

            SwitchBlock switchBlock = (SwitchBlock) block;

            // Cases keep source order; a null case expression is recorded as "default".
            for (int i = 0; i < ctSwi.getCases().size(); i++) {
                CtCase ctCase = (CtCase) ctSwi.getCases().get(i);
                CtExpression caseExp = ctCase.getCaseExpression();
                String caseString = caseExp == null ? "default" : caseExp.toString();
                CaseBlock cb = new CaseBlock(ctCase.getPosition().getLine(), caseString);

                // Case statements arrive as a list, so this uses the list overload, which starts
                // its own FreeBlock run for each case.
                addBlockBody(cb.getBlocks(), ctCase.getStatements());
                switchBlock.getCasesBlocks().add(cb);
            }

        }

        // For a FreeBlock this runs for every statement appended to it, so its code ends up as the
        // text of the last statement added, and the annotations and comments of all its statements
        // accumulate on it.
        if (block != null) {
            block.setCode(statement.toString());
            addAnnotationsAndComments(block, statement);
        }

        return block;
    }

    /**
     * Nested counterpart of addExecutionToMethod with the same FreeBlock chaining and
     * de-duplication, but with no exception handling, so failures propagate to the top-level loop.
     * Any statement that is not a CtBlockImpl, including null, contributes nothing.
     */
    private static void addBlockBody(List<Block> blocks, CtStatement statement) {
        if (statement != null && statement instanceof CtBlockImpl) {
            CtBlockImpl blockStatement = (CtBlockImpl) statement;
            Block previousBlock = null;
            for (int i = 0; i < blockStatement.getStatements().size(); i++) {
                Block b = treatStatement(blockStatement.getStatement(i), previousBlock);
                previousBlock = b;
                if (b != null && !blocks.contains(b)) {
                    blocks.add(b);
                }
            }
        }
    }

    /**
     * Same chaining over a plain statement list, used for switch cases; a null list adds nothing.
     */
    private static void addBlockBody(List<Block> blocks, List<CtStatement> statements) {
        if (statements != null) {
            Block previousBlock = null;
            for (int i = 0; i < statements.size(); i++) {
                Block b = treatStatement(statements.get(i), previousBlock);
                previousBlock = b;
                if (b != null && !blocks.contains(b)) {
                    blocks.add(b);
                }
            }
        }
    }

    /**
     * Copies each annotation with its simple type name and its own line as a string, turning every
     * value into text, and then appends the content of the element's comments.
     */
    private static void addAnnotationsAndComments(Execution execution, CtElement element) {
        for (CtAnnotation ctAnnotation : element.getAnnotations()) {
            Annotation annotation = new Annotation(ctAnnotation.getAnnotationType().getSimpleName(), "" + ctAnnotation.getPosition().getLine());
            HashMap<String, String> values = new HashMap<>();
            for (Object keyObject : ctAnnotation.getValues().keySet()) {
                String key = (String) keyObject;
                values.put(key, ctAnnotation.getValue(key).toString());
            }
            annotation.setValues(values);
            execution.getAnnotations().add(annotation);
        }

        for (CtComment c : element.getComments()) {
            execution.getComments().add(c.getContent());
        }
    }

    /**
     * Extends the previous block only when it is a FreeBlock; otherwise it starts one at the given
     * line, so a FreeBlock's line is that of its first statement.
     */
    private static FreeBlock addToFreeBlock(Block previousBlock, Expression expression, int line) {
        FreeBlock b;
        if (previousBlock != null && previousBlock instanceof FreeBlock) {
            b = (FreeBlock) previousBlock;
        } else {
            b = new FreeBlock(line);
        }
        b.addExpression(expression);
        return b;
    }

    /**
     * Only methods whose declaring class is a key in the map are handled; the signature data is
     * filled in first, then the body blocks, and the finished record is added to the Entity last.
     */
    @Override
    public void process(CtMethod element) {
        String location = TalbeTecUtils.getClassQualifiedName(element);
        if (map.containsKey(location)) {
            Entity def = map.get(location);
            method = new Method();
            method.setName(element.getSimpleName());
            method.setType(TalbeTecUtils.getTypeSimpleName(element.getType()));
            method.setTypeO(new Type(element.getType()));
            method.setJavadoc(element.getDocComment());

            // Each flag comes from a substring test over the method's modifier kinds' text.
            method.setStatic(modifiersContains(element, "static"));
            method.setSynchronised(modifiersContains(element, "synchronized"));
            method.setFinal(modifiersContains(element, "final"));
            method.setAbstract(modifiersContains(element, "abstract"));
            method.setAnnotations(getAnnotations(element));
            setParameters(element);

            for (CtComment com : element.getComments()) {
                method.getComments().add(com.getContent());
            }

            // A failure to read the position is logged and leaves the line unset, without stopping
            // the rest of the record.
            try {
                method.setLine(Integer.toString(element.getPosition().getLine()));
            } catch (Exception e) {
                Logger.getRootLogger().warn("MethodProcessor process setLine Exception", e);
            }

            // A null visibility is recorded as "package".
            if (element.getVisibility() != null) {
                method.setVisibility(element.getVisibility().toString());
            } else {
                method.setVisibility("package");
            }

            // Methods without a body, such as abstract ones, get no blocks.
            if (element.getBody() != null) {
                addExecutionToMethod(method, element.getBody());
            }

            def.addMethod(method);
        }
    }

    /**
     * Unlike addAnnotationsAndComments, each annotation here is given the method's whole position
     * text instead of the annotation's own line number.
     */
    private ArrayList<Annotation> getAnnotations(CtMethod element) {
        ArrayList<Annotation> list = new ArrayList<>();
        for (CtAnnotation ano : element.getAnnotations()) {
            Map<String, Object> values = ano.getValues();
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                map.put(entry.getKey(), entry.getValue().toString());
            }
            list.add(new Annotation(ano.getAnnotationType().getSimpleName(), element.getPosition().toString(), map));
        }

        return list;
    }

    /**
     * True for every type kind except "interface", "annotation" and "enum".
     */
    private boolean methodsAreDefined(String type) {
        return !("interface".equals(type) || "annotation".equals(type) || "enum".equals(type));
    }

    /**
     * Writes into the method field, so it depends on process having created the record first;
     * parameters keep declaration order.
     */
    private void setParameters(CtMethod element) {
        List<CtParameterImpl> ctParameters = element.getParameters();
        List<Parameter> parameters = new ArrayList<>();
        for (CtParameterImpl ctParameter : ctParameters) {
            Parameter param = new Parameter(ctParameter.getSimpleName(), TalbeTecUtils.getTypeSimpleName(ctParameter.getType()), new Type(ctParameter.getType()));

            parameters.add(param);
        }
        method.setParameters(parameters);
    }

    /**
     * Matches by substring on each modifier kind's text, returning at the first hit and false for
     * an empty modifier set.
     */
    private boolean modifiersContains(CtMethod element, String modifier) {
        Set<ModifierKind> modifiers = element.getModifiers();
        for (ModifierKind mod : modifiers) {
            if (mod.toString().contains(modifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same substring test as modifiersContains with "abstract" fixed.
     */
    private boolean isAbstract(CtMethod element) {
        Set<ModifierKind> modifiers = element.getModifiers();
        for (ModifierKind mod : modifiers) {
            if (mod.toString().contains("abstract")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same substring test with "final" fixed.
     */
    private boolean isFinal(CtMethod element) {
        Set<ModifierKind> modifiers = element.getModifiers();
        for (ModifierKind mod : modifiers) {
            if (mod.toString().contains("final")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same substring test with "synchronized" fixed.
     */
    private boolean isSynchronized(CtMethod element) {
        Set<ModifierKind> modifiers = element.getModifiers();
        for (ModifierKind mod : modifiers) {
            if (mod.toString().contains("synchronized")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same substring test with "static" fixed.
     */
    private boolean isStatic(CtMethod element) {
        Set<ModifierKind> modifiers = element.getModifiers();
        for (ModifierKind mod : modifiers) {
            if (mod.toString().contains("static")) {
                return true;
            }
        }
        return false;
    }

}
