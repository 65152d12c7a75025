/*
 * Wraps a TensorFlow graph and session loaded from a serialized GraphDef and runs a feed, run and
 * fetch cycle: addFeed queues input tensors, run executes the session for the named outputs, and
 * getTensor returns one of them. Feeds are closed and cleared after every run, even when it fails.
 * The previous run's outputs are closed when the next run starts, so a tensor from getTensor is
 * usable only until then.
 */
package com.mellerex.tensorflow;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

/**
 * 在冻结的TensorFlow模型上推断：设置输入，运行，取输出
 */
public class TensorFlowInferenceInterface
{
	private final Graph graph = new Graph();
	private final Session session;
	private final Map<String, Tensor<?>> feeds = new LinkedHashMap<>();
	private final Map<String, Tensor<?>> fetched = new HashMap<>();

	public TensorFlowInferenceInterface(InputStream model) throws IOException
	{
		graph.importGraphDef(model.readAllBytes());
		session = new Session(graph);
	}

	public Graph getGraph()
	{
		return graph;
	}

	public TensorFlowInferenceInterface addFeed(String name, Tensor<?> tensor)
	{
		feeds.put(name, tensor);
		return this;
	}

	public void run(String[] outputNames)
	{
		fetched.values().forEach(Tensor::close);
		fetched.clear();
		Session.Runner runner = session.runner();
		feeds.forEach(runner::feed);
		for (String name : outputNames)
		{
			runner.fetch(name);
		}
		try
		{
			List<Tensor<?>> outputs = runner.run();
			// Outputs come back in fetch order, so index i matches outputNames[i].
			for (int i = 0; i < outputNames.length; i++)
			{
				fetched.put(outputNames[i], outputs.get(i));
			}
		} finally
		{
			feeds.values().forEach(Tensor::close);
			feeds.clear();
		}
	}

	public Tensor<?> getTensor(String name)
	{
		return fetched.get(name);
	}

	/**
	 * Product of all dimensions, for example {2, 3, 4} gives 24; an empty shape gives 1.
	 */
	public static int length(long[] shape)
	{
		int length = 1;
		for (long n : shape)
		{
			length *= n;
		}
		return length;
	}
}
