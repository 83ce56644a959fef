/*
 * Wraps a Stack for one parse: push and pop pass straight through, and getRoot reads the top
 * without removing it, giving null only when the stack is empty.
 */
package com.eltetec.chat.bpmchat.ui.model.expr;

import java.util.Stack;

/**
 * The stack that the builders push operands and markers on while one expression is parsed.
 */
public class ExpressionParserContext {
	private Stack<Object> stack = new Stack<Object>();

	public void push(Object obj) {
		stack.push(obj);
	}

	public Object pop() {
		return stack.pop();
	}

	public Expression getRoot() {
		return stack.isEmpty() ? null : (Expression) stack.peek();
	}
}
