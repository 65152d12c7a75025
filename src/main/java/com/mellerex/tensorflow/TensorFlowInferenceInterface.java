package com.mellerex.tensorflow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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
	private final List<String> feedNames = new ArrayList<>();
	private final List<Tensor<?>> feedTensors = new ArrayList<>();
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
		feedNames.add(name);
		feedTensors.add(tensor);
		return this;
	}

	public void run(String[] outputNames)
	{
		fetched.values().forEach(Tensor::close);
		fetched.clear();
		Session.Runner runner = session.runner();
		for (int i = 0; i < feedNames.size(); i++)
		{
			runner.feed(feedNames.get(i), feedTensors.get(i));
		}
		for (String name : outputNames)
		{
			runner.fetch(name);
		}
		try
		{
			List<Tensor<?>> outputs = runner.run();
			for (int i = 0; i < outputNames.length; i++)
			{
				fetched.put(outputNames[i], outputs.get(i));
			}
		} finally
		{
			feedTensors.forEach(Tensor::close);
			feedTensors.clear();
			feedNames.clear();
		}
	}

	public Tensor<?> getTensor(String name)
	{
		return fetched.get(name);
	}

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
