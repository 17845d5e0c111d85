// Stand-in for AgentWeb (com.just.agentweb): the project only names this type (an unused field), so it is empty.
package com.just.agentweb;

public class AgentWeb {
}
