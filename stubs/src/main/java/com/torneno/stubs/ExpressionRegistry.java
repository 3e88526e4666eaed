// Stand-in for the platform's expression engine entry: evaluates a function by name and activates a
// reaction by key, with a script context for the calling user.
package com.torneno.stubs;

import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.services.ServiceContext;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ExpressionRegistry implements ApplicationContextAware {
  private ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  public static AppianScriptContext scriptContext() {
    return new AppianScriptContext(DefaultSession.getDefaultSession(), new ServiceContext(UserDirectory.currentUsername()));
  }

  public Value evaluate(String name, Value... args) {
    return applicationContext.getBeansOfType(FunctionSupplier.class).values().stream()
        .flatMap(supplier -> supplier.getFunctions().entrySet().stream())
        .filter(entry -> entry.getKey().getName().equals(name))
        .findFirst()
        .orElseThrow(() -> new ScriptException("Unknown function: " + name))
        .getValue()
        .eval(new EvalPath(), args, scriptContext());
  }

  public Value activate(String key, Value... args) {
    for (ContextDependentReactionFunction reaction : applicationContext.getBeansOfType(ContextDependentReactionFunction.class).values()) {
      if (reaction.getKey().equals(key)) {
        return reaction.activate(args, scriptContext());
      }
    }
    for (InternalTestingReactionFunction reaction : applicationContext.getBeansOfType(InternalTestingReactionFunction.class).values()) {
      if (reaction.getKey().equals(key)) {
        return reaction.activate(args);
      }
    }
    throw new ScriptException("Unknown reaction: " + key);
  }
}
