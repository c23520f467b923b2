package unnamed;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Linear system solver.
 * 
 * Can solve equations in the form of:
 * <pre>
 * c = ax + by + dz
 * </pre>
 * 
 * Supports the following goal: minimization.
 */
public class LinearSystem {

  public interface Goal {
    void updateFrom(Goal goal);

    void clear();

    SolverVariable getPivotCandidate(LinearSystem system, boolean[] avoid);

    SolverVariable getKey();

    void addVariable(SolverVariable variable);
  }

  /**
   * Shared by every instance. While it is null, no counters are updated.
   */
  public static Metrics metrics;

  public int lastVariableId = 0;
  public HashMap<String, SolverVariable> variablesByName = null;
  public static Metrics getMetrics() {
    return metrics;
  }
  public int variableCapacity = 32;
  public int rowCapacity = 32;
  public ArrayRow[] rows = null;
  public boolean dualMode = false;
  /**
   * Indexed by variable id. It is replaced rather than copied on each expansion, because
   * runObjective clears it before use.
   */
  public boolean[] visited = new boolean[32];
  public int variableCount = 1;
  public int rowCount = 0;
  public int rowLimit = 32;
  public static int maxVariableCount = 1000;
  /**
   * maxVariableCount is static, so once one instance grows it, later instances start with the
   * larger array.
   */
  public SolverVariable[] poolVariables = new SolverVariable[maxVariableCount];
  public int poolVariableCount = 0;

  public final Cache cache;
  public Goal objective;
  public final Goal candidateRow;

  /**
   * Linear system constructor.
   * Initialize all needed internal arrays and caches.
   */
  public LinearSystem() {
    rows = new ArrayRow[32];
    clearRows();
    cache = new Cache();
    objective = new PriorityGoal(cache);
    candidateRow = new ArrayRow(cache);
  }

  /**
   * Returns a SolverVariable from the specified ConstraintAnchor.
   *
   * @param object the anchor to retrieve the associated SolverVariable to extract
   *               the variable from
   * @return a SolverVariable
   */
  public SolverVariable findVariable(Object object) {
    SolverVariable variable = null;
    if (object == null) {
      return null;
    }
    // Growing before the id is assigned keeps lastVariableId + 1 inside both cache.variables and
    // rows.
    if (variableCount + 1 >= rowCapacity) {
      expandCapacity();
    }
    // Any object that is not a ConstraintAnchor yields null.
    if (object instanceof ConstraintAnchor) {
      ConstraintAnchor anchor = (ConstraintAnchor) object;
      variable = anchor.getSolverVariable();
      if (variable == null) {
        anchor.createSolverVariable(cache);
        variable = anchor.getSolverVariable();
      }
      // The variable is re-registered when it never had an id, its id lies past the current range,
      // or reset cleared its slot. Otherwise the existing id is kept, so asking twice for the same
      // anchor gives the same variable.
      if (variable.id == -1 || variable.id > lastVariableId || cache.variables[variable.id] == null) {
        if (variable.id != -1) {
          variable.reset();
        }
        lastVariableId = lastVariableId + 1;
        variableCount++;
        variable.id = lastVariableId;
        // Anchor variables are unrestricted, so runObjective and minimizeObjective skip the rows
        // they are basic in.
        variable.type = SolverVariable.Type.UNRESTRICTED;
        cache.variables[lastVariableId] = variable;
      }
    }
    return variable;
  }

  /**
   * Creates a new slack variable, adds it to the tableau, and returns it.
   *
   * @return the new slack variable
   */
  public SolverVariable newSlackVariable() {
    if (metrics != null) {
      metrics.slackVariables++;
    }
    if (variableCount + 1 >= rowCapacity) {
      expandCapacity();
    }
    SolverVariable variable = newVariable(SolverVariable.Type.SLACK, null);
    lastVariableId = lastVariableId + 1;
    variableCount++;
    variable.id = lastVariableId;
    cache.variables[lastVariableId] = variable;
    return variable;
  }

  public ArrayRow createRow() {
    ArrayRow row = cache.rowPool.get();
    if (row == null) {
      row = new ArrayRow(cache);
    } else {
      row.reset();
    }
    SolverVariable.incrementUniqueCount();
    return row;
  }

  /**
   * Creates a extra field variable, adds it to the tableau, and returns it.
   * Extra field variables are used when adding an equality constraint to the tableau.
   *
   * @return the new slack variable
   */
  public SolverVariable newExtraVariable() {
    if (metrics != null) {
      metrics.extraVariables++;
    }
    if (variableCount + 1 >= rowCapacity) {
      expandCapacity();
    }
    // Created exactly like a slack variable, with type SLACK; only the metrics counter differs.
    SolverVariable variable = newVariable(SolverVariable.Type.SLACK, null);
    lastVariableId = lastVariableId + 1;
    variableCount++;
    variable.id = lastVariableId;
    cache.variables[lastVariableId] = variable;
    return variable;
  }

  public Cache getCache() {
    return cache;
  }

  public final void expandCapacity() {
    // Doubling, e.g. 32 becomes 64. rows, cache.variables, visited and both row limits all move to
    // the new size together.
    variableCapacity *= 2;
    rows = Arrays.copyOf(rows, variableCapacity);
    cache.variables = Arrays.copyOf(cache.variables, variableCapacity);
    visited = new boolean[variableCapacity];
    rowCapacity = variableCapacity;
    rowLimit = variableCapacity;
    if (metrics != null) {
      metrics.arrayResizes++;
      metrics.maxRows = Math.max(metrics.maxRows, variableCapacity);
      metrics.maxRowsEver = metrics.maxRows;
    }
  }

  /**
   * Minimize the current objective passing through all the rows
   * @throws Exception
   */
  public void minimize() throws Exception {
    if (metrics != null) {
      metrics.minimizeCalls++;
    }
    if (dualMode) {
      if (metrics != null) {
        metrics.dualModeMinimizes++;
      }

      // check if it is fit for dual mode
      boolean fitForDual = true;
      for (int i = 0; i < rowCount; i++) {
        ArrayRow row = rows[i];
        if (!row.isSimple) {
          fitForDual = false;
          break;
        }
      }

      // In dual mode, if every row is simple, each row's constant already is its value, so values
      // are copied without pivoting.
      if (!fitForDual) {
        // failed, use slow method
        optimize(objective);
      } else {
        if (metrics != null) {
          metrics.dualFallbacks++;
        }
        updateVariableValues();
      }

    } else {
      optimize(objective);
    }
  }

  /**
   * Clear all rows, putting them back in the row cache.
   */
  public final void clearRows() {
    // Walks the whole array, not just rowCount, so rows left past rowCount also go back to the
    // pool.
    for (int i = 0; i < rows.length; i++) {
      ArrayRow row = rows[i];
      if (row != null) {
        cache.rowPool.release(row);
      }
      rows[i] = null;

    }
  }

  /**
   * Reset the solver, clearing all rows and caches.
   */
  public void reset() {
    // Variables are reset before the pool takes them back and before cache.variables is nulled.
    // The nulled slots make findVariable re-register anchor variables on next use.
    for (int i = 0; i < cache.variables.length; i++) {
      SolverVariable variable = cache.variables[i];
      if (variable != null) {
        variable.reset();
      }
    }
    cache.variablePool.releaseAll(this.poolVariables, this.poolVariableCount);
    this.poolVariableCount = 0;
    Arrays.fill(cache.variables, null);
    if (variablesByName != null) {
      variablesByName.clear();
    }
    lastVariableId = 0;
    objective.clear();
    // Back to 1 because id 0 stays reserved.
    variableCount = 1;
    for (int i = 0; i < rowCount; i++) {
      rows[i].used = false;
    }
    clearRows();

    rowCount = 0;
  }

  /**
   * Put the given row in the tableau
   *
   * @param row row to insert
   */
  public final void insertRow(ArrayRow row) {
    // This slot can still hold a row left behind by rowCount-- in addConstraint. That row is
    // returned to the pool before being overwritten.
    if (rows[rowCount] != null) {
      cache.rowPool.release(rows[rowCount]);
    }

    rows[rowCount] = row;
    // rowIndex is set before rowCount advances, so it equals the slot index.
    row.variable.rowIndex = rowCount;
    rowCount++;
    row.variable.updateReferencesWithRow(row);
  }


  /**
   * Add the given row into the tableau
   *
   * @param row row to add to the current tableau
   */
  public final void applyRow(ArrayRow row) {
    // Adds error terms with strength 0.
    row.addError(this, 0);
  }

  /**
   * Substituted out the basic variables
   *
   * @param row the row to add to our constraints
   */
  public final void substituteRow(ArrayRow row) {
    // With no rows there is nothing to substitute, and isSimple is left unchanged.
    if (rowCount > 0) {
      row.variables.updateFromRow(row, rows);
      // Only the constant remains, so the row is simple.
      if (row.variables.size == 0) {
        row.isSimple = true;
      }
    }
  }

  /**
   * The value of the solved variable to the nearest int value - used to reduce floating point errors
   *
   * @param o will cast to a ConstraintAnchor and extract the SolverVariable value
   * @return the nearest integer associated with the solved value
   */
  public int getRoundedValue(Object o) {
    SolverVariable variable = ((ConstraintAnchor) o).getSolverVariable();
    if (variable != null) {
      // Adds 0.5 and truncates toward zero: 3.6 gives 4, 3.4 gives 3, and -1.2 gives 0. A null
      // variable gives 0. An object that is not a ConstraintAnchor throws ClassCastException.
      return (int)(variable.value + 0.5f);
    }
    return 0;
  }

  /**
   * Add a new equality to the constraint: n1.getValue() == n2.getValue()
   *
   * @param n1       first variable
   * @param n2       second variable
   * @param margin   the distance between the two
   * @param strength the strength of the constraint, 6 adds no error term
   */
  public void addEquality(SolverVariable n1,
                          SolverVariable n2,
                          int margin,
                          int strength) {
    ArrayRow row = createRow();
    SolverVariable slack = newExtraVariable();
    // The slack itself carries no error strength; only the error term added below is weighted.
    slack.errorStrength = 0;
    row.initNegative(n1, n2, slack, margin);
    if (strength != 6) {
      // The error coefficient is the slack's coefficient negated and truncated to int, e.g. a
      // slack coefficient of 1 gives an error term of -1.
      int sign = (int) (row.variables.getVariableValue(slack) * -1);
      applyErrorTerm(row, sign, strength);
    }
    addConstraint(row);
  }

  /**
   * Optimize for the given goal
   * @param goal
   * @throws Exception
   */
  public void optimize(Goal goal) throws Exception {
    if (metrics != null) {
      metrics.optimizeCalls++;
      metrics.maxVariablesAtOptimize = Math.max(metrics.maxVariablesAtOptimize, variableCount);
      metrics.maxRowsAtOptimize = Math.max(metrics.maxRowsAtOptimize, rowCount);
    }

    // Order matters. Basic variables are substituted out of the goal, restricted rows with
    // negative constants are driven non-negative, the goal is then minimized, and only then are
    // basic values copied out.
    substituteRow((ArrayRow) goal);
    minimizeObjective(goal);
    runObjective(goal, false);
    updateVariableValues();
  }

  /**
   * Add the error terms for the given strength to the row
   *
   * @param row      the row we'll add the error variables to
   * @param error    the error value to apply to the terms
   * @param strength the strength of the error variable
   */
  public void applyErrorTerm(ArrayRow row,
                             int error,
                             int strength) {
    SolverVariable slack = createError(strength, null);
    row.addSingleError(slack, error);
  }

  /**
   * Creates an error variable, adds it to the tableau, and returns it.
   * Error variables are used in optimize tableaus to minimize the error of simplex
   * plane positions.
   *
   * @param strength represents the strength of the variable
   * @return the new error variable
   */
  public SolverVariable createError(int strength, String prefix) {
    if (metrics != null) {
      metrics.errors++;
    }
    if (variableCount + 1 >= rowCapacity) {
      expandCapacity();
    }
    SolverVariable variable = newVariable(SolverVariable.Type.ERROR, prefix);
    lastVariableId = lastVariableId + 1;
    variableCount++;
    variable.id = lastVariableId;
    variable.errorStrength = strength;
    cache.variables[lastVariableId] = variable;
    // Registering with the objective is what makes the solver minimize this error.
    objective.addVariable(variable);
    return variable;
  }

  /**
   * Add a new inequality to the constraint: n1.getValue() >= n2.getValue()
   *
   * @param n1       first variable
   * @param n2       second variable
   * @param margin   the distance between the two
   * @param strength the strength of the constraint, 6 adds no error term
   */
  public void addLowerBound(SolverVariable n1,
                            SolverVariable n2,
                            int margin,
                            int strength) {
    ArrayRow row = createRow();
    SolverVariable slack = newExtraVariable();
    slack.errorStrength = 0;
    row.initPositive(n1, n2, slack, margin);
    if (strength != 6) {
      int sign = (int) (row.variables.getVariableValue(slack) * -1);
      applyErrorTerm(row, sign, strength);
    }
    addConstraint(row);
  }

  /**
   * Set the value of a variable
   *
   * @param v     slack variable
   * @param value value of the given slack variable
   */
  public void updateVariable(SolverVariable v,
                             int value) {
    // A variable with rowIndex -1 is not basic in any row, so its value is fixed by adding a new
    // row.
    if (v.rowIndex != -1) {
      ArrayRow row = rows[v.rowIndex];
      // When the row holds only a constant, overwriting that constant sets the value directly.
      if (row.isSimple) {
        row.constant = value;
      } else {
        if (row.variables.size == 0) {
          row.isSimple = true;
          row.constant = value;
        } else {
          ArrayRow newRow = createRow();
          newRow.initVariableConstant(v, value);
          addConstraint(newRow);
        }
      }
    } else {
      ArrayRow newRow = createRow();
      newRow.updateConstant(v, value);
      addConstraint(newRow);
    }
  }

  /**
   * Add a geometric constraint to the current solver.
   * Constraint is centered around the center of a circle and 2 * radius identify the sizes of the circle in 2D
   *
   * @param circleOwner Ownering ConstraintWidget (center of the circle)
   * @param pointOwner  Ownering ConstraintWidget of the point
   * @param angle       Angle of the given point
   * @param radius      Size of the radius (distance from center)
   */
  public void addCircularConstraint(ConstraintWidget circleOwner,
                                    ConstraintWidget pointOwner,
                                    float angle,
                                    int radius) {
    SolverVariable p1x = findVariable(circleOwner.getAnchor(ConstraintAnchor.AnchorSide.LEFT));
    SolverVariable p1y = findVariable(circleOwner.getAnchor(ConstraintAnchor.AnchorSide.TOP));
    SolverVariable p1x2 = findVariable(circleOwner.getAnchor(ConstraintAnchor.AnchorSide.RIGHT));
    SolverVariable p1y2 = findVariable(circleOwner.getAnchor(ConstraintAnchor.AnchorSide.BOTTOM));
    SolverVariable p2x = findVariable(pointOwner.getAnchor(ConstraintAnchor.AnchorSide.LEFT));
    SolverVariable p2y = findVariable(pointOwner.getAnchor(ConstraintAnchor.AnchorSide.TOP));
    SolverVariable p2x2 = findVariable(pointOwner.getAnchor(ConstraintAnchor.AnchorSide.RIGHT));
    SolverVariable p2y2 = findVariable(pointOwner.getAnchor(ConstraintAnchor.AnchorSide.BOTTOM));
    ArrayRow row1 = createRow();
    // Math.sin and Math.cos take radians. With radius 100 and angle 0, the vertical offset is 0
    // and the horizontal offset is 100.
    row1.initCircular(p1y, p1y2, p2y, p2y2, (float) (radius * Math.sin(angle)));
    addConstraint(row1);
    ArrayRow row2 = createRow();
    row2.initCircular(p1x, p1x2, p2x, p2x2, (float) (radius * Math.cos(angle)));
    addConstraint(row2);
  }

  /**
   * Add a constraint (i.e. row) to the tableau.
   * If the row is not immediately solvable (i.e. the variable associated to the row is not
   * initialized yet), we will try to initialize it again by looking at the non-restricted
   * variables available - if any of them is initialized, then it becomes the subject of the
   * row.
   *
   * @param row the row to add to our constraints
   */
  public void addConstraint(ArrayRow row) {
    if (row == null) {
      return;
    }

    if (metrics != null) {
      metrics.constraints++;
      if (row.isSimple) {
        metrics.simpleConstraints++;
      }
    }
    boolean added = false;

    // Expansion happens before any slack is created below, so new ids and the new row both fit.
    if (rowCount + 1 >= rowLimit || variableCount + 1 >= rowCapacity) {
      expandCapacity();
    }

    if (!row.isSimple) {
      substituteRow(row);
      // A row that cancels out entirely adds no constraint and is dropped.
      if (row.isEmpty()) {
        return;
      }

      row.normalize();

      // When chooseSubject returns true, a fresh slack is made the row's basic variable, and
      // runObjective then tries to pivot it out.
      if (row.chooseSubject(this)) {
        // add a new slack variable as the subject of the row
        SolverVariable extra = newSlackVariable();
        row.variable = extra;
        insertRow(row);
        candidateRow.updateFrom(row);
        runObjective(candidateRow,  true);
        // rowIndex -1 means the slack left the basis during runObjective. The row then takes a new
        // subject if one exists, and rowCount-- gives back the slot reserved for it.
        if (extra.rowIndex == -1) {
          // the row was the one being replaced, we need to fix the update of variables
          if (row.variable == extra) {
            SolverVariable pivotCandidate = row.getKeyCandidate(extra);
            if (pivotCandidate != null) {
              if (metrics != null) {
                metrics.pivots++;
              }
              row.pivot(pivotCandidate);
            }
          }
          if (!row.isSimple) {
            row.variable.updateReferencesWithRow(row);
          }
          rowCount--;
        }
        added = true;
      }
      // A row that did not get a new slack is inserted only if isNonNegative holds.
      if (!row.isNonNegative()) {
        return;
      }
    }
    if (!added) {
      insertRow(row);
    }
  }


  /**
   * Run the objective goal.
   *
   * @param goal Goal to run
   * @return number of elements
   */
  public final int runObjective(Goal goal, boolean update) {
    if (metrics != null) {
      metrics.runs++;
    }
    // Only ids below variableCount are cleared. expandCapacity keeps visited at least that long.
    for (int i = 0; i < variableCount; i++) {
      visited[i] = false;
    }
    boolean finish = false;
    int elements = 0;
    while (!finish) {
      if (metrics != null) {
        metrics.iterations++;
      }
      elements++;
      // Iteration cap: with 10 variables the loop returns once elements reaches 20, after 19 full
      // passes.
      if (elements >= variableCount * 2) {
        return elements;
      }

      // The goal's own key is never taken as a pivot candidate.
      if (goal.getKey() != null) {
        visited[goal.getKey().id] = true;
      }

      SolverVariable pivotCandidate = goal.getPivotCandidate(this, visited);
      if (pivotCandidate != null) {
        // Seeing the same candidate a second time ends the run, which stops pivot cycling.
        if (visited[pivotCandidate.id]) {
          return elements;
        }
        visited[pivotCandidate.id] = true;
      }

      if (pivotCandidate != null) {
        // 1. find the row with the smallest ratio for pivotCandidate
        float min = Float.MAX_VALUE;
        int pivotRowIndex = -1;

        for (int i = 0; i < rowCount; i++) {
          ArrayRow current = rows[i];

          if (current.variable.type == SolverVariable.Type.UNRESTRICTED) { // unrestricted rows are left as is
            continue;
          }

          if (current.isSimple) {
            continue;
          }

          if (current.hasVariable(pivotCandidate)) {
            float a_j = current.variables.getVariableValue(pivotCandidate);
            // Only negative coefficients bound the entering variable. The smallest ratio -constant
            // / a_j wins, and ties keep the earlier row; e.g. constant 4 and a_j -2 give 2.
            if (a_j < 0) {
              float value = -current.constant / a_j;
              if (value < min) {
                min = value;
                pivotRowIndex = i;
              }
            }
          }

        }
        if (pivotRowIndex > -1) {

          // 2. pivot those two

          ArrayRow pivotRow = rows[pivotRowIndex];
          // The leaving variable's rowIndex is cleared before the pivot, so afterwards only the
          // entering variable points at this slot.
          pivotRow.variable.rowIndex = -1;
          if (metrics != null) {
            metrics.pivots++;
          }
          pivotRow.pivot(pivotCandidate);

          pivotRow.variable.rowIndex = pivotRowIndex;

          pivotRow.variable.updateReferencesWithRow(pivotRow);
        } else {
          finish = true;
        }
      } else {
        finish = true;
      }
    }
    return elements;
  }

  /**
   * Minimize a cost represented as a row, pivoting while a restricted row has a negative constant.
   *
   * @param goal Goal to minimize
   * @return number of iterations to minimize
   * @throws Exception
   */
  public final int minimizeObjective(Goal goal) throws Exception {
    boolean infeasibleSystem = false;
    // Work is needed only when a restricted row has a negative constant; otherwise 0 is returned
    // without pivoting.
    for (int i = 0; i < rowCount; i++) {
      ArrayRow candidate = rows[i];
      if (candidate.variable.type != SolverVariable.Type.UNRESTRICTED && candidate.constant < 0) {
        infeasibleSystem = true;
        break;
      }
    }
    if (infeasibleSystem) { // sounds like we have to do work
      boolean done = false;
      int tries = 0;
      while (!done) {
        if (metrics != null) {
          metrics.minimizeIterations++;
        }
        tries++;
        float min = Float.MAX_VALUE;
        int strength = 0;
        int pivotRowIndex = -1;
        int pivotColumn = -1;
        for (int i = 0; i < rowCount; i++) {
          ArrayRow current = rows[i];
          if (current.variable.type != SolverVariable.Type.UNRESTRICTED && !current.isSimple && current.constant < 0) {
            // Starts at 1 because slot 0 of cache.variables is never filled.
            for (int j = 1; j < variableCount; j++) {
              SolverVariable candidate = cache.variables[j];
              float a_j = current.variables.getVariableValue(candidate);
              if (a_j <= 0) { // ignore non-positive coefficients
                continue;
              }

              for (int k = 0; k < 7; k++) {
                float value = candidate.strengths[k] / a_j;
                if (((value < min) && (k == strength))
                    || k > strength) { // a higher strength always wins
                  min = value;
                  pivotRowIndex = i;
                  pivotColumn = j;
                  strength = k;
                }
              }
            }
          }
        }

        if (pivotRowIndex != -1) {
          // Time to pivot
          ArrayRow pivotRow = rows[pivotRowIndex];
          pivotRow.variable.rowIndex = -1;
          if (metrics != null) {
            metrics.pivots++;
          }
          pivotRow.pivot(cache.variables[pivotColumn]);
          pivotRow.variable.rowIndex = pivotRowIndex;
          pivotRow.variable.updateReferencesWithRow(pivotRow);
        } else {
          done = true;
        }

        // Gives up after more than variableCount / 2 tries, e.g. after 6 tries with 10 variables,
        // even if rows still have negative constants.
        if (tries > variableCount / 2) {
          // failure to solve the system...
          done = true;
        }
      }
      return tries;
    } else {
      return 0;
    }
  }

  /**
   * update the values of the different variables
   */
  public final void updateVariableValues() {
    for (int i = 0; i < rowCount; i++) {
      ArrayRow row = rows[i];
      // Only basic variables are written. Non-basic ones keep their previous value.
      row.variable.value = row.constant;
    }
  }

  /**
   * Add a new constraint to the solver
   *
   * @param n1 SolverVariable
   * @param n2 SolverVariable
   * @param easy
   */
  public void addEqualityWithSlack(SolverVariable n1, SolverVariable n2, boolean easy) {
    ArrayRow row = createRow();
    SolverVariable slack = newExtraVariable();
    slack.errorStrength = 0;
    row.initPositive(n1, n2, slack, 0);
    // easy adds an error term of strength 1; otherwise the row gets no error term.
    if (easy) {
      applyErrorTerm(row, (int) (row.variables.getVariableValue(slack) * -1), 1);
    }
    addConstraint(row);
  }
  public void addLinearRow(SolverVariable a, SolverVariable b, int marginA, float bias,
                           SolverVariable c, SolverVariable d, int marginB, int strength) {
    ArrayRow row = createRow();
    row.initLinear(a, b, marginA, bias, c, d, marginB);
    // Strength 6 means no error term, as in addEquality.
    if (strength != 6) {
      row.addError(this, strength);
    }
    addConstraint(row);
  }

  public void addRowWithConstant(SolverVariable a, SolverVariable b, SolverVariable c, SolverVariable d, float value, int strength) {
    ArrayRow row = createRow();
    row.initWithFour(a, b, c, d, value);
    if (strength != 6) {
      row.addError(this, strength);
    }
    addConstraint(row);
  }

  public ArrayRow createRowWithTerm(SolverVariable a, SolverVariable b, int margin, int strength) {
    ArrayRow row = createRow();
    row.initTerm(a, b, margin);
    if (strength != 6) {
      row.addError(this, strength);
    }
    addConstraint(row);
    return row;
  }

  /**
   * Add a new constraint to the solver
   *
   * @param n1   first variable
   * @param n2   second variable
   * @param easy
   */
  public void addConstraintWithSlack(SolverVariable n1, SolverVariable n2, boolean easy) {
    ArrayRow row = createRow();
    SolverVariable slack = newExtraVariable();
    slack.errorStrength = 0;
    row.initNegative(n1, n2, slack, 0);
    if (easy) {
      applyErrorTerm(row, (int) (row.variables.getVariableValue(slack) * -1), 1);
    }
    addConstraint(row);
  }

  /**
   * Return a new variable of the requested type.
   *
   * @param type defines the type of the variable
   * @return a new variable of the requested type
   */
  public final SolverVariable newVariable(SolverVariable.Type type, String prefix) {
    // First check if we have anything available in our cache
    SolverVariable variable = cache.variablePool.get();
    if (variable == null) {
      variable = new SolverVariable(type, prefix);
      variable.init(type, prefix);
    } else {
      variable.reset();
      variable.init(type, prefix);
    }
    // Doubles when full, e.g. from 1000 to 2000 entries. Every variable made here is listed so
    // that reset can return it to the pool.
    if (poolVariableCount >= poolVariables.length) {
      maxVariableCount *= 2;
      poolVariables = Arrays.copyOf(poolVariables, maxVariableCount);
    }
    poolVariables[poolVariableCount++] = variable;
    return variable;
  }


  /**
   * Fast creation of a full row
   */
  public static ArrayRow createRowDefinition(LinearSystem linearSystem, SolverVariable A, SolverVariable B, SolverVariable C, float definition, boolean withError) {
    ArrayRow row = linearSystem.createRow();

    // The error term is added before initDefinition sets the row's terms. The row is not added to
    // the system here, so the caller must pass it to addConstraint.
    if (withError) {
      linearSystem.applyRow(row);
    }
    row.initDefinition(A, B, C, definition);
    return row;
  }
}
